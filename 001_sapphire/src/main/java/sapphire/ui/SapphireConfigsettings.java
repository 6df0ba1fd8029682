package sapphire.ui;

/**
 * Reads settings of the configsettings table. Sapphire.getTimeSubQuery creates one; the readers
 * other screens call come with those screens.
 */
public class SapphireConfigsettings {
}
