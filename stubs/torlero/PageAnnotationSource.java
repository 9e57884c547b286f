// Stand-in for the PDF SDK's internal page annotation source type (a type only: nothing calls into it).
package torlero;

public interface PageAnnotationSource {
}
