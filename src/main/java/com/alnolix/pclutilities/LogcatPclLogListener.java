/*
 * Starts one external logcat process on the first log event that finds a path set. The process
 * writes to that path in rotating files, filtered to the listed tags at verbose level plus every
 * error. Later events do nothing while the process exists, and the Log they carry is never used.
 * remove destroys the process, so the next event with a path starts a new one.
 */
package com.alnolix.pclutilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LogcatPclLogListener extends FilePclLogListener {

    private Process mLogcatProcess = null;

    @Override
    public void onLogEvent(PclLog.Log log) {
        // Without a path nothing starts, and each later event checks again.
        if (mLogcatProcess == null)
            if (mPath.get() != null) {
                try {
                    String logcatParameterFilter = " " ;
                    // Error/Warning/Information/Debug/Verbose filtering
                    // Application logs
                    logcatParameterFilter += "PCLUTIL_2.20.00" + ":V "
                            + "PCLUTIL_2.20.00" + ":V "
                            + "PCLNET_2.20.00" + ":V "
                            + "PCLSERVICE-C_2.20.00" + ":V "
                            // Usb drivers
                            + "Cp21xxSerialDriver" + ":V "
                            + "FtdiSerialDriver" + ":V "
                            + "ProlificSerialDriver" + ":V "
                            + "SerialInputOutputManager" + ":V "
                            + "SerialPort" + ":V "
                            + "CdcAcmSerialDriver" + ":V "
                            + "PCL_FILE_SHARING:V "
                            + "PCLUTIL_2.20.00_BitmapConvertor" + ":V "
                            + "PCLTESTAPP" + ":V "
                            + "PCL_FILE_SHARING_SAMPLE" + ":V "
                            + "PCL_AUTO_TEST_APP:V "
                            + "SPICE" + ":V ";
                    // Error filtering - All error logs
                    logcatParameterFilter += "*:E";
                    // PclLog file output
                    // flush logs in cyclic file
                    // An argument list, so a path with spaces stays one argument.
                    List<String> cmd = new ArrayList<>(Arrays.asList("logcat", "-f", mPath.get(), "-n", "2", "-r",
                            String.valueOf(MAX_FILE_LENGTH)));
                    // The filter string starts with a space and ends without one, so it is trimmed
                    // and split on runs of spaces. For example, " A:V B:V *:E" becomes A:V, B:V
                    // and *:E as separate arguments.
                    cmd.addAll(Arrays.asList(logcatParameterFilter.trim().split(" +")));
                    mLogcatProcess = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
                } catch (Exception ex) {
                    // Any failure, including an IOException from exec, is rethrown as a
                    // SecurityException carrying only the message, without the cause.
                    throw new SecurityException(ex.getMessage());
                }
            }
        }

        @Override
        public void remove() {
            super.remove();
            if (mLogcatProcess != null) {
                mLogcatProcess.destroy();
                mLogcatProcess = null;
            }
        }
}
