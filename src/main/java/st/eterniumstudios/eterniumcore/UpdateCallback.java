/*
 * Callback that UpdateChecker invokes on the main server thread with an update check's result.
 */
package st.eterniumstudios.eterniumcore;

public interface UpdateCallback {

    void onUpdateCheckComplete(boolean updateAvailable, String latestVersion, String currentVersion);
}
