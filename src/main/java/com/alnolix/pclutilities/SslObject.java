package com.alnolix.pclutilities;

import java.io.File;
import java.io.Serializable;

/**
 * <p>
 * A {@link Serializable} class containing information about an SSL
 * certificate.
 * </p>
 */
public class SslObject implements Serializable {

    /**
     * Intent action for SSL state notifications; EXTRA_SSL_STATE is the key of its extra.
     */
    public static final String ACTION_SSL_NOTIFY = "com.alnolix.pclservice.intent.action.SSL_NOTIFY";
    public static final String EXTRA_SSL_STATE = "SSL_STATE";
    /**
     * Fixed so instances serialized by one build still deserialize in another while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private String mPackageName = null;
    private String mName = null;
    private String mPassword = null;
    private String mOldPath = null;

    /**
     * Constructor for the SslObject class from a file.
     *
     * @param path     File of the SSL meant to be used.
     * @param password Password of the SSL.
     */
    public SslObject(File path, String password) {
        // A file-based object leaves package and name null; a package-based one leaves the path
        // null.
        mOldPath = path.getPath();
        mPassword = password;
    }

    /**
     * Constructor for the SslObject class from a package.
     *
     * @param packageName Package name of the SSL meant to be used.
     * @param name        Name of the SSL.
     * @param password    Password of the SSL.
     */
    public SslObject(String packageName, String name, String password) {
        mPackageName = packageName;
        mName = name;
        mPassword = password;
    }

    /**
     * Null for an object built from a file.
     */
    public String getName() {
        return mName;
    }

    /**
     * Null for an object built from a file.
     */
    public String getPackage() {
        return mPackageName;
    }

    /**
     * Getter for mPassword.
     *
     * @return The SslObject's password.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Getter for mOldPath.
     *
     * @return The SslObject's path.
     */
    public String getPath() {
        return mOldPath;
    }

    /**
     * Stores only the file's path string; the file itself is not checked or opened.
     */
    public void setFile(File file) {
        mOldPath = file.getPath();
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPackage(String packag) {
        mPackageName = packag;
    }

    /**
     * Setter for mPassword.
     *
     * @param password New value to store in the SslObject's password.
     */
    public void setPassword(String password) {
        mPassword = password;
    }
}
