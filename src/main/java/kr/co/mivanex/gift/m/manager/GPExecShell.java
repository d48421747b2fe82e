/*
 * Runs a fixed command from GPSHELL_CMD and collects its standard output line by line; no output
 * and failure to run both come back as null, so callers test only for null.
 */
package kr.co.mivanex.gift.m.manager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Runs a shell command and returns its output lines, or null when it gave none or could not run.
 */
public class GPExecShell {

    public enum GPSHELL_CMD {
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        GPSHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    public ArrayList<String> executeCommand(GPSHELL_CMD shellCmd) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            // The argv array starts the program directly, with no shell, so its arguments are not
            // split or expanded.
            Process process = Runtime.getRuntime().exec(shellCmd.command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (Exception e) {
            // For example, a binary path that does not exist throws IOException here.
            return null;
        }
        return lines.isEmpty() ? null : lines;
    }
}
