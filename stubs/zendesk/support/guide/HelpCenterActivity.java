// Stand-in for Zendesk's help center screen (zendesk.support.guide, Zendesk Support SDK, served only
// from Zendesk's own repository; its articles come from a Zendesk account): a plain activity that
// opens.
package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import zendesk.configurations.Configuration;

public class HelpCenterActivity extends AppCompatActivity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(@NonNull Context context, @NonNull Configuration... configurations) {
            context.startActivity(new Intent(context, HelpCenterActivity.class));
        }
    }
}
