// Stand-in for Zendesk's list of the user's support requests (zendesk.support.requestlist, Zendesk
// Support SDK, served only from Zendesk's own repository; its tickets live in a Zendesk account): a
// plain activity that opens.
package zendesk.support.requestlist;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import zendesk.configurations.Configuration;

public class RequestListActivity extends AppCompatActivity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public void show(@NonNull Context context, @NonNull Configuration... configurations) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
