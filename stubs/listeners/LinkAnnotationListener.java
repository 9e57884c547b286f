// Stand-in for the PDF SDK's internal link annotation listener type (a type only: nothing calls into it).
package listeners;

public interface LinkAnnotationListener {
}
