package standin;

/**
 * Stand-in server: the log sign and upload endpoints (cn.ralneza.android.core.base.logger).
 */
final class LogEndpoints {
    static void register(StandInServer server) {
    }
}
