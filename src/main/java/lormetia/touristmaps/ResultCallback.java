package lormetia.touristmaps;

/**
 * Interface to handle onResult calling back
 */
public interface ResultCallback {
    /**
     * Carries one message string back to the caller, and each caller decides what it means.
     */
    void onResult(String message);
}
