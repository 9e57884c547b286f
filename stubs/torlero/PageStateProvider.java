// Stand-in for the PDF SDK's internal page state provider type (a type only: nothing calls into it).
package torlero;

public interface PageStateProvider {
}
