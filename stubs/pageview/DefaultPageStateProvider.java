// Stand-in for the PDF SDK's internal default page state provider (a type only: nothing calls into it).
package pageview;

import torlero.PageStateProvider;

public class DefaultPageStateProvider implements PageStateProvider {
}
