/*
 * Stand-in for the serial-port library's device finder: lists the device nodes of the serial
 * drivers that /proc/tty/drivers names.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {

    public String[] findAll() {
        List<String> paths = new ArrayList<>();
        File[] nodes = new File("/dev").listFiles();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(" +");
                if (fields.length < 5 || !fields[fields.length - 1].equals("serial") || nodes == null)
                    continue;
                for (File node : nodes)
                    if (node.getAbsolutePath().startsWith(fields[1]))
                        paths.add(node.getAbsolutePath());
            }
        } catch (IOException ignored) {
        }
        return paths.toArray(new String[0]);
    }
}
