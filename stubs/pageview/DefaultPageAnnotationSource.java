// Stand-in for the PDF SDK's internal default page annotation source (a type only: nothing calls into it).
package pageview;

import torlero.PageAnnotationSource;

public class DefaultPageAnnotationSource implements PageAnnotationSource {
}
