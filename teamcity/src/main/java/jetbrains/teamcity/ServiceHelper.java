/*
 * Dumps parameter maps into the build log, one key:value line per entry, between a header line and
 * a footer line.
 */
package jetbrains.teamcity;

import java.util.Map;

import jetbrains.buildServer.agent.BuildProgressLogger;

public class ServiceHelper {
    public static void printRunnerParameters(BuildProgressLogger logger, Map<String, String> parameters) {
        logger.message("---------------RUNNER PARAMS--------------------");
        // Entries follow the map's iteration order, and an empty map prints only the two marker
        // lines. A null value prints as the word null.
        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            logger.message(entry.getKey() + ":" + entry.getValue());
        }
        logger.message("---------------END RUNNER PARAMS--------------------");
    }

    public static void printConfigParameters(BuildProgressLogger logger, Map<String, String> parameters) {
        logger.message("---------------CONFIG PARAMS--------------------");
        // Same layout as the runner dump, but with CONFIG markers so the two blocks can be told
        // apart.
        for (Map.Entry<String, String> entry: parameters.entrySet()) {
            logger.message(entry.getKey() + ":" + entry.getValue());
        }
        logger.message("---------------END CONFIG PARAMS--------------------");
    }
}
