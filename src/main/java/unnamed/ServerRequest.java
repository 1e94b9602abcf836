/*
 * Builds the XML body of a server request by adding named parameters under a root node, with the
 * message type and set of fields chosen by sessionId. getParam looks in this request's own table
 * first and then in the shared Preferences store, so putParam overrides a stored value for this
 * request only. The command name, feedback text, step, zip and install setters must be called
 * before addHeaders runs for their values to appear. Most branches also append stored login
 * counts, and several branches change preference entries as a side effect.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import com.core.GameCanvas;
import com.core.Preferences;

public final class ServerRequest extends HttpRequestBase {
    private Hashtable params = new Hashtable();
    /**
     * Sent as CmdName by the QueryCmdInfo and TplMatch messages; it stays empty unless setCmdName
     * is called.
     */
    private String cmdName = "";
    private String feedBackContent = "";
    /**
     * Defaults to true, so Init reports IsInstall "true" unless setInstalled(false) is called.
     */
    private boolean installed = true;
    /**
     * Null until setStep is called; it is sent as Step only by sessions 20 and 21.
     */
    private String stepValue;
    private boolean pendingFlag = false;
    private boolean needSync = false;
    private boolean zipped = false;

    /**
     * Hashtable rejects null keys and values, so a null here throws NullPointerException.
     */
    public final void putParam(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * The request table takes priority; the Preferences store is checked only when the key is
     * absent from it.
     */
    public final String getParam(String param) {
        Preferences pref;
        if (this.params.containsKey(param)) {
            return (String)this.params.get(param);
        } else {
            pref = Preferences.getInstance();
            return pref.get(param);
        }
    }

    /**
     * Returns the default only when neither the request table nor Preferences has a value.
     */
    private String getParamOr(String key, String default_) {
        String val = this.getParam(key);
        return val != null ? val : default_;
    }

    /**
     * Runs only while the firstSend preference is "true", then sets it to "false" so the counts
     * are reported once. A LoginTimes of exactly "1" is deleted rather than sent. Otherwise both
     * entries are added when either one exists.
     */
    private void addLoginTimes(XmlNode root) {
        Preferences pref = Preferences.getInstance();
        String loginTimes;

        if ("true".equals(pref.get("firstSend")) && pref.get("firstSend") != null) {
            loginTimes = pref.get("LoginTimes");
            String timeList = pref.get("LoginTimeList");

            if ("1".equals(loginTimes)) {
                pref.remove("LoginTimes");
                pref.remove("LoginTimeList");
            } else if (loginTimes != null || timeList != null) {
                addParam(root, "LoginTimes", pref.get("LoginTimes"));
                addParam(root, "LoginTimeList", pref.get("LoginTimeList"));
            }

            Preferences.getInstance().put("firstSend", "false");
        }
    }

    /**
     * Session ids that no branch matches add nothing to the root.
     */
    protected final void addHeaders(XmlNode root) {
        Preferences pref = Preferences.getInstance();
        if (this.sessionId == 2) {
            addParam(root, "MsgType", "Init");
            this.addCommonFields(root);

            String imei;
            // This condition holds for every value: a non-empty IMEI makes the first test true,
            // and an empty one is non-null. So the current IMEI is always copied into the IMEI
            // preference.
            if (!"".equals(GameCanvas.getImei()) || GameCanvas.getImei() != null) {
                imei = GameCanvas.getImei();
                pref.put("IMEI", imei);
            }

            // The store is repeated when the IMEI is non-empty or an IMEI value is already known.
            if (!"".equals(GameCanvas.getImei()) || this.getParam("IMEI") != null) {
                imei = GameCanvas.getImei();
                pref.put("IMEI", imei);
            }

            // IMEI and UA go out only while the inited preference is exactly "false"; if that
            // preference is missing, neither is sent.
            if ("false".equals(Preferences.getInstance().get("inited"))) {
                if (this.getParam("IMEI") != null) {
                    addParam(root, "IMEI", this.getParam("IMEI"));
                }

                if (this.getParam("UA") != null) {
                    addParam(root, "UA", this.getParam("UA"));
                }
            }

            addParam(root, "ClientVersion", this.getParam("ClientVersion"));

            // Passing null as the default makes this the same as getParam; DataVersion is left out
            // when no value is stored.
            if (this.getParamOr("DataVersion", null) != null) {
                addParam(root, "DataVersion", this.getParam("DataVersion"));
            }

            // String.valueOf turns the flag into "true" or "false"; Zip is formatted the same way.
            addParam(root, "IsInstall", String.valueOf(this.installed));
            this.addLoginTimes(root);
        } else if (this.sessionId == 3) {
            addParam(root, "MsgType", "QueryCmdInfo");
            this.addCommonFields(root);
            addParam(root, "CmdName", this.cmdName);
            this.addLoginTimes(root);
        } else if (this.sessionId == 4) {
            addParam(root, "MsgType", "TplMatch");
            this.addCommonFields(root);
            addParam(root, "CmdName", this.cmdName);
            // Step here comes from params or Preferences, not from setStep's stepValue.
            addParam(root, "TansId", this.getParam("TansId"));
            addParam(root, "Step", this.getParam("Step"));
            addParam(root, "Zip", String.valueOf(this.zipped));

            if (this.getParam("HttpError") != null) {
                addParam(root, "HttpError", this.getParam("HttpError"));
            }

            this.addLoginTimes(root);
        } else if (this.sessionId == 5) {
            addParam(root, "MsgType", "VersionUpdate");
            this.addCommonFields(root);
            addParam(root, "ClientVersion", this.getParam("ClientVersion"));
            addParam(root, "DataVersion", this.getParam("DataVersion"));
            this.addLoginTimes(root);
        } else if (this.sessionId == 18) {
            addParam(root, "MsgType", "DataSync");
            this.addCommonFields(root);

            // The sync ids are sent once and the flag is then cleared, so each later DataSync
            // needs another setNeedSync call.
            if (this.needSync) {
                addParam(root, "YYTCID", this.getParam("YYTCID"));
                addParam(root, "GTCID", this.getParam("GTCID"));
                this.needSync = false;
            }

            this.addLoginTimes(root);
        } else if (this.sessionId == 7) {
            addParam(root, "MsgType", "FeedBack");
            this.addCommonFields(root);

            if (this.getParam("MSISDN") != null) {
                addParam(root, "MSISDN", this.getParam("MSISDN"));
            }

            addParam(root, "DID", "0");
            addParam(root, "FeedBackContent", this.feedBackContent);
            this.addLoginTimes(root);
        } else if (this.sessionId == 14) {
            addParam(root, "MsgType", "GetHelpMessage");
            this.addCommonFields(root);
            this.addLoginTimes(root);
        } else if (this.sessionId == 15) {
            addParam(root, "MsgType", "ReLoad");
            this.addCommonFields(root);
            this.addLoginTimes(root);
        } else if (this.sessionId == 16) {
            addParam(root, "MsgType", "LoadPage");
            this.addCommonFields(root);
            addParam(root, "UINAME", this.getParam("UINAME"));
            this.addLoginTimes(root);
        } else if (this.sessionId == 17) {
            addParam(root, "MsgType", "SeachMobileInfo");
            this.addCommonFields(root);
            addParam(root, "PhoneNum", this.getParam("PhoneNum"));
            this.addLoginTimes(root);
        } else if (this.sessionId == 19) {
            addParam(root, "MsgType", "Recommend");
            this.addCommonFields(root);
            this.addLoginTimes(root);

            // wapTimes goes out only when timesStop is "true" and a presstimes count exists. The
            // count is then reset to "0" so it is not reported twice.
            if (Preferences.getInstance().get("timesStop") != null &&
                    "true".equals(Preferences.getInstance().get("timesStop"))) {
                pref = Preferences.getInstance();

                if (pref.get("presstimes") != null) {
                    addParam(root, "wapTimes", pref.get("presstimes"));
                    pref.put("presstimes", "0");
                }
            }
        } else if (this.sessionId == 20) {
            addParam(root, "MsgType", "LoginValidate");
            this.addCommonFields(root);
            addParam(root, "Step", this.stepValue);
            this.addLoginTimes(root);
            addParam(root, "Zip", String.valueOf(this.zipped));
        } else if (this.sessionId == 21) {
            // This branch does not call addCommonFields. It reads the _T-suffixed keys for PID,
            // CITYID, Carrier and Brand, and always sends UID, falling back to an empty string.
            addParam(root, "MsgType", "LoginValidate");
            addParam(root, "Sender", this.getParamOr("Sender", "202"));
            addParam(root, "Version", "1.1.0.0");
            addParam(root, "UID", this.getParam("UID") != null ? this.getParam("UID") : "");
            addParam(root, "BID", this.getParam("BID"));
            addParam(root, "CID", this.getParam("CID"));
            addParam(root, "PID", this.getParam("PID_T"));
            addParam(root, "CITYID", this.getParam("CITYID_T"));
            addParam(root, "Carrier", this.getParam("Carrier_T"));
            addParam(root, "Brand", this.getParam("Brand_T"));
            addParam(root, "Step", this.stepValue);
            this.addLoginTimes(root);
            addParam(root, "Zip", String.valueOf(this.zipped));
        } else if (this.sessionId == 22) {
            addParam(root, "MsgType", "Tariff");
            this.addCommonFields(root);
            addParam(root, "ClientVersion", this.getParam("ClientVersion"));
            addParam(root, "DataVersion", this.getParam("DataVersion"));
            addParam(root, "JavaClient", "JAVA");
            this.addLoginTimes(root);
        } else if (this.sessionId == 23) {
            addParam(root, "MsgType", "TariffCompare");
            this.addCommonFields(root);
            addParam(root, "ClientVersion", this.getParam("ClientVersion"));
            addParam(root, "DataVersion", this.getParam("DataVersion"));
            addParam(root, "YYTC_A_ID", Preferences.getInstance().get("A_ID"));
            addParam(root, "YYTC_B_ID", Preferences.getInstance().get("B_ID"));
            addParam(root, "JavaClient", "JAVA");

            // Screens narrower than 240 pixels are flagged; wider screens add no field, and this
            // message carries no login times.
            if (GameCanvas.getInstance().getWidth3() < 240) {
                addParam(root, "isWidthScreen", "False");
            }
        } else if (this.sessionId == 24) {
            // The lowercase "recommend" type is separate from session 19's "Recommend" and adds no
            // login times.
            addParam(root, "MsgType", "recommend");
            this.addCommonFields(root);
            addParam(root, "ClientVersion", this.getParam("ClientVersion"));
            addParam(root, "DataVersion", this.getParam("DataVersion"));
            addParam(root, "YYTCID", this.getParam("YYTCID"));
            addParam(root, "GTCID", this.getParam("GTCID"));
        }
    }

    /**
     * Sender falls back to "202" when neither source holds one. UID is added only when a value
     * exists, while the remaining ids are added unconditionally.
     */
    private void addCommonFields(XmlNode root) {
        addParam(root, "Sender", this.getParamOr("Sender", "202"));
        addParam(root, "Version", "1.1.0.0");

        if (this.getParam("UID") != null) {
            addParam(root, "UID", this.getParam("UID") != null ? this.getParam("UID") : "");
        }

        addParam(root, "BID", this.getParam("BID"));
        addParam(root, "CID", this.getParam("CID"));
        addParam(root, "PID", this.getParam("PID"));
        addParam(root, "CITYID", this.getParam("CITYID"));
        addParam(root, "Carrier", this.getParam("Carrier"));
        addParam(root, "Brand", this.getParam("Brand"));
    }

    public final void setInstalled(boolean flag) {
        this.installed = flag;
    }

    public final void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    /**
     * The text is encoded as UTF-8 bytes and then passed to UrlUtil.encode; a null content throws
     * NullPointerException at getBytes.
     */
    public final void setFeedBackContent(String content) {
        byte[] bytes = null;

        try {
            bytes = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        this.feedBackContent = UrlUtil.encode(bytes);
    }

    public final void setNeedSync(boolean flag) {
        // The argument is ignored; this always arms the one-shot sync that the DataSync branch
        // clears after use.
        this.needSync = true;
    }

    public final void setZip(boolean val) {
        this.zipped = val;
    }

    public final void setStep(String val) {
        this.stepValue = val;
    }
}
