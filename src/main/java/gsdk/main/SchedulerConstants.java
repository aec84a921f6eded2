/*
 * Log tag and pool names; the pool names become thread-name prefixes such as GDEFAULT-.
 */
package gsdk.main;

class SchedulerConstants {
    static final String TAG = "GScheduler";

    static final String POOL_DEFAULT = "DEFAULT";
    static final String POOL_BACKGROUND = "BACKGROUND";
    static final String POOL_SCHEDULED = "SCHEDULED";
    static final String POOL_SERIAL = "SERIAL";
}
