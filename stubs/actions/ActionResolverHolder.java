// Stand-in for the PDF SDK's internal action resolver holder: hands actions on to the resolver it holds.
package actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;

public class ActionResolverHolder implements ActionResolver {
    @Nullable private final ActionResolver resolver;

    public ActionResolverHolder(@Nullable ActionResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void executeAction(@NonNull Action action) {
        if (resolver != null) resolver.executeAction(action);
    }
}
