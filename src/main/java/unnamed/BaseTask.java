package unnamed;

/**
 * Common base of the request builders HttpTaskHandler and PaperHttpConnect.
 */
public abstract class BaseTask {
}
