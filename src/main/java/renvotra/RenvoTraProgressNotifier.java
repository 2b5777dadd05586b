/*
 * Callback for reporting an integer progress value to a listener.
 */
package renvotra;

public abstract interface RenvoTraProgressNotifier {
    public abstract void notifyProgress(int pa_iProgress);
}
