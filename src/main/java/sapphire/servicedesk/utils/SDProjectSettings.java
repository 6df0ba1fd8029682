package sapphire.servicedesk.utils;

/**
 * A project's service desk settings; the ticket list only creates one (its settings come from
 * ConfigSettings.sdConfigMap).
 */
public class SDProjectSettings {
}
