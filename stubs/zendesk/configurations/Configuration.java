// Stand-in for Zendesk's Configuration (zendesk.configurations, part of the Zendesk Support SDK,
// which is served only from Zendesk's own repository and needs a Zendesk account): the settings a
// support screen is opened with.
package zendesk.configurations;

public interface Configuration {
}
