package app.i18n;

/**
 * Anchor class of the message bundle app.i18n.Messages: I18nFactory.getI18n takes the bundle from
 * this class's class loader.
 */
public class I18nLang {
}
