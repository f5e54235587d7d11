// Stand-in for the command-line tool's prompt and text helpers.
package com.cloudbees.sdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Helper {

    private static InputStream source;
    private static BufferedReader reader;

    /**
     * Reads one line of standard input; a required answer is asked for again while it is empty.
     * At the end of the input a required prompt fails, and an optional one gives null.
     */
    public static String promptFor(String prompt, boolean required) throws IOException {
        if (source != System.in) {
            source = System.in;
            reader = new BufferedReader(new InputStreamReader(System.in));
        }
        String answer;
        do {
            System.out.print(prompt);
            System.out.flush();
            answer = reader.readLine();
            if (answer == null && required) {
                throw new IOException("No answer given to: " + prompt.trim());
            }
        } while (required && answer.trim().isEmpty());
        return answer == null ? null : answer.trim();
    }

    public static boolean promptMatches(String prompt, String regex) throws IOException {
        String answer = promptFor(prompt, false);
        return answer != null && answer.matches(regex);
    }

    public static String getPaddedString(String text, int width) {
        return String.format("%-" + width + "s", text);
    }
}
