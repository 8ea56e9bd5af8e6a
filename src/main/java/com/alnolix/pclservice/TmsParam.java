package com.alnolix.pclservice;

/**
 * The Class TmsParam.
 */
public class TmsParam
{

	/** The Constant TMS_PARAM_READ_VERSION_010000. */
	public static final int TMS_PARAM_READ_VERSION_010000 = 0x00010000;

	/** The ssl profiles. */
	public String[] sslProfiles;
	
	/** The current ssl profile. */
	public String currentSslProfile;
	
	/** The network type. */
	public Integer networkType;

	/** The identifier. */
	public String identifier;
	
	/** The port. */
	public String port;
	
	/** The target. */
	public String target;
	
	/** The version. */
	public int version;

	/**
	 * Instantiates a new tms param.
	 */
	public TmsParam()
	{
		this.sslProfiles = null;
		this.currentSslProfile = null;
		this.networkType = null;
		this.identifier = null;
		this.port = null;
		this.target = null;
		this.version = 0;
	}

	/**
	 * Instantiates a new tms param.
	 *
	 * @param target the target
	 * @param port the port
	 * @param identifier the identifier
	 * @param currentSslProfile the current ssl profile
	 */
	public TmsParam(String target, String port, String identifier, String currentSslProfile)
	{
		// The version is not set here, so it keeps the int default of 0. The port is kept as a
		// String, not a number.
		this.sslProfiles = null;
		// This null is overwritten a few lines below by the currentSslProfile argument.
		this.currentSslProfile = null;
		this.networkType = null;

		this.identifier = identifier;
		this.port = port;
		this.target = target;
		this.currentSslProfile = currentSslProfile;
	}

	/**
	 * Instantiates a new tms param.
	 *
	 * @param target the target
	 * @param port the port
	 * @param identifier the identifier
	 * @param currentSslProfile the current ssl profile
	 * @param networkType the network type
	 */
	public TmsParam(String target, String port, String identifier, String currentSslProfile, Integer networkType)
	{
		// The version stays 0 here as well. networkType may be null, and getNetworkType then
		// returns null.
		this.sslProfiles = null;
		this.currentSslProfile = null;
		this.networkType = null;

		this.identifier = identifier;
		this.port = port;
		this.target = target;
		this.currentSslProfile = currentSslProfile;
		this.networkType = networkType;
	}

	/**
	 * Instantiates a new tms param.
	 *
	 * @param sslProfiles the ssl profiles
	 */
	public TmsParam(String[] sslProfiles)
	{
		// Only the profile list is set. The current profile, target, port and identifier stay
		// null, and the version stays 0.
		this.sslProfiles = null;
		this.currentSslProfile = null;
		this.networkType = null;
		this.identifier = null;
		this.port = null;
		this.target = null;

		// The caller's array is stored as given, not copied, so changes to it are visible through
		// getSslProfiles.
		this.sslProfiles = sslProfiles;
	}
	
	

	/**
	 * Gets the current ssl profile.
	 *
	 * @return the current ssl profile
	 */
	public String getCurrentSslProfile()
	{
		return currentSslProfile;
	}
	
	
	/**
	 * Gets the identifier.
	 *
	 * @return the identifier
	 */
	public String getIdentifier()
	{
		return identifier;
	}

	/**
	 * Gets the network type.
	 *
	 * @return the network type
	 */
	public Integer getNetworkType()
	{
		return networkType;
	}

	/**
	 * Gets the port.
	 *
	 * @return the port
	 */
	public String getPort()
	{
		return port;
	}
	
	/**
	 * Gets the ssl profiles.
	 *
	 * @return the ssl profiles
	 */
	public String[] getSslProfiles()
	{
		// This returns the stored array itself, so a caller can change its contents.
		return sslProfiles;
	}

	/**
	 * Gets the target.
	 *
	 * @return the target
	 */
	public String getTarget()
	{
		return target;
	}
	
	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public int getVersion()
	{
		// Nothing in this class assigns TMS_PARAM_READ_VERSION_010000 to version. The version only
		// changes through direct assignment to the public field.
		return version;
	}
}
