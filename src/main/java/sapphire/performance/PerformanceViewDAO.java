package sapphire.performance;

/**
 * Data of the performance views. The business service reports create one; the view queries that
 * other screens call come with those screens.
 */
public class PerformanceViewDAO {
}
