package standin;

/**
 * Stand-in server: the config center's endpoints (com.jaltetro.biz.config_center).
 */
final class ConfigEndpoints {
    static void register(StandInServer server) {
    }
}
