/*
 * Builds 7z command strings from paths and options and runs nothing itself. Extraction uses x with
 * an -o output folder, -aoa to overwrite existing files and -y to answer every prompt with yes.
 * The password variants append a quoted -p switch to the plain command.
 */
package com.landerel.compress.diy.command;

/**
 * 7z command lines for P7ZipApi. Each path goes inside single quotes; several source paths come
 * joined by "' '", so they end up as separate quoted arguments.
 */
public final class CommandBuilder {
    private CommandBuilder() {
    }

    public static String buildExtractCommand(String archive, String targetDir) {
        // Example: ("/s/a.zip", "/s/out") gives 7z x '/s/a.zip' '-o/s/out' -aoa -y.
        return "7z x '" + archive + "' '-o" + targetDir + "' -aoa -y";
    }

    public static String buildPasswordExtractCommand(String archive, String targetDir, String password) {
        return buildExtractCommand(archive, targetDir) + " '-p" + password + "'";
    }

    public static String compressCmd(String sourcePaths, String outPath, String type) {
        // type follows -t directly, so "zip" becomes -tzip.
        return "7z a -t" + type + " -y '" + outPath + "' '" + sourcePaths + "'";
    }

    public static String compressWithPasswordCmd(String sourcePaths, String outPath, String type, String password) {
        return compressCmd(sourcePaths, outPath, type) + " '-p" + password + "'";
    }
}
