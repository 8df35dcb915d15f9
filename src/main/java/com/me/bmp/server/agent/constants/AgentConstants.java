/*
 * Collects string keys, installer and folder names, integer status codes and download paths for
 * agents, distribution servers and mobile agents. Every field built only from literals and other
 * such constants is a compile-time constant. Java copies those values into each class that uses
 * them, so changing a value means recompiling its users. Fields that use File.separator are
 * different: they are computed when the class loads, so their value depends on the platform.
 */
package com.me.bmp.server.agent.constants;

import java.io.File;

public class AgentConstants {

   /**
    * Most keys in this block have values spelled exactly like the constant name, so a literal key
    * elsewhere can be replaced by its constant without changing behaviour.
    */
   public static final String REMOTEOFFICENAME = "REMOTEOFFICENAME";
   public static final String SERVERNAME = "SERVERNAME";
   public static final String SERVERIPADDRESS = "SERVERIPADDRESS";
   public static final String SERVERPORT = "SERVERPORT";
   public static final String SERVERSECIPADDRESS = "SERVERSECIPADDRESS";
   public static final String SERVERFLATNAME = "SERVERFLATNAME";
   public static final String SERVERPROTOCOL = "SERVERPROTOCOL";
   public static final String SERVERSECUREPORT = "SERVERSECUREPORT";
   public static final String AGENTVERSION = "AGENTVERSION";
   /**
    * Unlike its neighbours, the value uses mixed case, "ProductVersion", so any exact-match lookup
    * must use that casing.
    */
   public static final String PRODUCTVERSION = "ProductVersion";
   public static final String ENABLEPROXY = "ENABLEPROXY";
   public static final String PROXYSERVERNAME = "PROXYSERVERNAME";
   public static final String PROXYUSERNAME = "PROXYUSERNAME";
   public static final String PROXYPASSWORD = "PROXYPASSWORD";
   public static final String PROXYBYPASS = "PROXYBYPASS";
   public static final String PERFORMPATCHSCAN = "PERFORMPATCHSCAN";
   public static final String PERFORMASSETSCAN = "PERFORMASSETSCAN";
   public static final String ENABLEREMOTEOFFICEMGMT = "ENABLEREMOTEOFFICEMGMT";
   public static final String AGENTPOLLINGINTERVAL = "AGENTPOLLINGINTERVAL";
   public static final String PERFORMPOSTINSTALL = "PERFORMPOSTINSTALL";
   public static final String ENABLEDISTRIBUTIONSERVER="ENABLEDISTRIBUTIONSERVER";
   /**
    * The value is lower-case "productcode", not the constant's name.
    */
   public static final String DCPRODUCTCODE="productcode";
   /**
    * The value has underscores, "ENABLE_DS_ROUTE", although the constant name has none.
    */
   public static final String ENABLEDSROUTE="ENABLE_DS_ROUTE";
    /**
     * These DS keys mirror the server keys above, with a DS prefix.
     */
    public static final String DSSERVERNAME="DSSERVERNAME";
    public static final String DSSERVERIPADDRESS="DSSERVERIPADDRESS";
    public static final String DSSERVERPORT="DSSERVERPORT";
    public static final String DSSERVERFLATNAME="DSSERVERFLATNAME";
    public static final String DSSERVERSECUREPORT="DSSERVERSECUREPORT";
    public static final String DSSERVERSECIPADDRESS="DSSERVERSECIPADDRESS";
    public static final String DSSERVERPROTOCOL="DSSERVERPROTOCOL";
    public static final String DSSECUREPORT="DSSECUREPORT";
    public static final String COMMUNICATIONINTERVAL="COMMUNICATIONINTERVAL";
    public static final String DSPORT="DSPORT";
    public static final String DSNAME="DSNAME";
    public static final String DSIPADDRESS="DSIPADDRESS";
    public static final String DS_DNS_NAME="DS_DNS_NAME";
    public static final String DISTRIBUTIONSERVERPORT="DISTRIBUTIONSERVERPORT";
    public static final String DSVERSION="DSVERSION";
    public static final String REPLICATIONINTERVAL="REPLICATIONINTERVAL";
    public static final String ENABLESILENT="ENABLESILENT";
    public static final String DSTARGETNAME="DSTARGETNAME";
    public static final String DSTARGETIP="DSTARGETIP";
    public static final String ALLUSERS="ALLUSERS";
    public static final String MSIRESTARTMANAGERCONTROL="MSIRESTARTMANAGERCONTROL";
    public static final String AGENTMSIPATH="AGENTMSIPATH";
    /**
     * The value is the shorter "DSAGENTMSIPATH", not the constant's own name.
     */
    public static final String DISTRIBUTIONSSERVERAGENTMSIPATH="DSAGENTMSIPATH";
    /**
     * Also used as the first folder of the Windows mobile-agent paths at the end of the class.
     */
    public static final String AGENTFOLDER="agent";
   public static final String AGENTMSI = "DesktopCentralAgent.msi";
   public static final String DISTRIBUTIONSERVERAGENTMSI = "DCDistributionServer.msi";
    public static final String MACAGENTZIP="DCMacAgent.zip";
    public static final String DSSETUP="dssetup";
    public static final String DIRECTSETUP = "directsetup";
    public static final String MACSETUP = "macsetup";
    public static final String AGENTRESOURCES="resources";
    public static final String MACAGENTCONF="serverinfo.plist";
    public static final String README="README.html";
    public static final String MACAGENTPKG="DesktopCentral_MacAgent.pkg";
    public static final String DSAGENTINSTALLSTATUS="DSAGENTINSTALLSTATUS";
    public static final String DSSYNCSTATUS="DSSYNCSTATUS";
    /**
     * The value is "DSERROR", shorter than the constant name.
     */
    public static final String DSERRORSTAUS="DSERROR";
    /**
     * Integer codes, unlike the string keys around them; 1001, 1002 and 1003 are distinct, so
     * comparing against them never matches two at once.
     */
    public static final int DSAGENTSTATUS=1001;
    public static final int SYNCSTATUS=1002;
    public static final int ERRORSTATUS=1003;
    /**
     * The value is lower-case "distributionserversion", spelled exactly as written here.
     */
    public static final String DISTRIBUTIONSERVERVERSION="distributionserversion";
    public static final String BRANCHOFFICENAME="BRANCHOFFICENAME";
    public static final String DSDOMAINNAME="DSDOMAINNAME";
    public static final String MODIFIDEDTIME="MODIFIDEDTIME";
    public static final String DS_SERVERINFO_XML="ds-server-info.xml";
    public static final String DS_SERVERINFO_DIR="ds-data";
    public static final String ISHTTPS="ISHTTPS";
    public static final String MSIPROPERTIES = "MSIPROPERTIES";
    /**
     * Lower-case state strings, compared as exact text: "ready" and "not-ready".
     */
    public static final String READY="ready";
    public static final String NOT_READY = "not-ready";
    public static final String MSPNAME = "MSPNAME";
    public static final String CUSTOMERNAME = "CUSTOMERNAME";
    public static final String CUSTOMERID = "CUSTOMERID";
    /**
     * The value is "REMOTEOFFICEID", matching the REMOTEOFFICE naming of REMOTEOFFICENAME rather
     * than this constant's BRANCHOFFICE name.
     */
    public static final String BRANCHOFFICEID = "REMOTEOFFICEID";
    public static final String DSMAXRETRYCOUNT = "DSMAXRETRYCOUNT";
    
    public static final String AGENT_MSI_CHECKSUM="AGENT_MSI_CHECKSUM";
    public static final String DS_MSI_CHECKSUM="DS_MSI_CHECKSUM";
    public static final String ENABLE_CHECKSUM="ENABLE_CHECKSUM";
	public static final String REM_AGENT_INSTALLER = "dcremagentinstaller.exe";
    public static final String DATA_TRANSFER_RATE= "DATA_TRANSFER_RATE";
    
    public static final String MDM_ANDROID_AGENT = "MDMAndroidAgent.apk";
    /**
     * Joined with "/" as a compile-time constant, so the value is "/agent/MDMAndroidAgent.apk" on
     * every platform; the safe and knox URLs are built the same way.
     */
    public static final String MDM_ANDROID_AGENT_DOWNLOAD_URL = "/agent/"+MDM_ANDROID_AGENT;
    /**
     * Version keys in this group are lower-case, unlike most keys above.
     */
    public static final String MDM_SAFE_AGENT_VERSION = "safeagentversion";
    public static final String MDM_SAFE_AGENT = "MDMSamsungAgent.apk";
    public static final String MDM_SAFE_AGENT_DOWNLOAD_URL = "/agent/"+MDM_SAFE_AGENT;
    public static final String MDM_SAFE_AGENT_VERSION_CODE = "safeagentversioncode";
    public static final String MDM_ANDROID_AGENT_VERSION="androidagentversion";
    public static final String MDM_ANDROID_AGENT_VERSION_CODE="androidagentversioncode";
    public static final String MDM_KNOX_AGENT_VERSION="knoxagentversion";
    public static final String MDM_KNOX_AGENT_VERSION_CODE="knoxagentversioncode";
    public static final String MDM_KNOX_AGENT = "MDMKnoxAgent.apk";
    public static final String MDM_KNOX_AGENT_DOWNLOAD_URL = "/agent/"+MDM_KNOX_AGENT;
    public static final String MDM_WINDOWS_AGENT_VERSION = "windowsagentversion";
    public static final String MDM_FOLDER="mdm";
    public static final String SIGNED_FOLDER="signed";
    public static final String UNSIGNED_FOLDER="unsigned";
    /**
     * Joined with File.separator at class load, so it is agent\mdm\signed on Windows and
     * agent/mdm/signed elsewhere.
     */
    public static final String MDM_WINDOWS_SIGNED_FOLDER = "agent"+File.separator+MDM_FOLDER+File.separator+SIGNED_FOLDER;
    public static final String MDM_WP_AGENT = "mdmwindowsagent.xap";
    /**
     * Built with File.separator rather than "/", so it reads
     * agent/mdm/unsigned/mdmwindowsagent.xap on Unix and uses backslashes on Windows, and it has
     * no leading slash, unlike the /agent/ URLs above.
     */
    public static final String MDM_WP_UNSIGNED_AGENT_DOWNLOAD_URL = AGENTFOLDER+File.separator+MDM_FOLDER+File.separator+UNSIGNED_FOLDER+File.separator+MDM_WP_AGENT;
   }
