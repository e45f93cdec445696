// Stand-in for androidx.work (served only by Google's repository).
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    REPLACE
}
