// Stand-in for Zendesk's new-request screen (zendesk.support.request, Zendesk Support SDK, served only
// from Zendesk's own repository; requests go to a Zendesk account): a plain activity whose builder
// makes the configuration (the tags of new requests) the other support screens are opened with.
package zendesk.support.request;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class RequestActivity extends AppCompatActivity {

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> mTags;

        @NonNull
        public Builder withTags(@NonNull String... tags) {
            mTags = Arrays.asList(tags);
            return this;
        }

        @NonNull
        public Configuration config() {
            final List<String> tags = mTags;
            return new Configuration() {
                @NonNull
                @Override
                public String toString() {
                    return "RequestConfiguration{tags=" + tags + "}";
                }
            };
        }
    }
}
