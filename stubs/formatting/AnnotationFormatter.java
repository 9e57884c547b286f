// Stand-in for the PDF SDK's internal annotation formatter (a type only: nothing calls into it).
package formatting;

public class AnnotationFormatter {
}
