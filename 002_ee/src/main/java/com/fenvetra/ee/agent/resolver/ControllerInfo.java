/*
 * Holds the connection settings for one controller endpoint: host, port, SSL flag, trust store,
 * encrypted credential store and client-certificate key store. The settings never change after
 * construction. Every constructor chains down to the widest one, which alone checks host and port
 * and assigns the fields. The nested memento takes possibly partial text input and records each
 * missing field in a per-field array. It substitutes placeholders so construction still succeeds,
 * then answers resolution questions from that array. Two mementos, or a memento and a finished
 * instance, merge field by field: the primary's supplied values win, the secondary fills only the
 * gaps, and the result is rebuilt through the same memento constructor so validity is worked out
 * again.
 */
package com.fenvetra.ee.agent.resolver;

import com.fenvetra.ee.util.enums.EnumHelper;
import com.fenvetra.ee.util.httpclient.TrustManagerShouldDoDefaultValidation;
import com.fenvetra.ee.util.javaspecific.mutable.ADBoolean;
import com.fenvetra.ee.util.string.StringOperations;

import static com.fenvetra.ee.util.object.ObjectComparisonUtils.compareEquals;

/**
 * equals and hashCode both leave out the validation field, so two instances that differ only there
 * are equal and hash alike.
 */
public class ControllerInfo
{
    
    /**
     * isSaaS looks for this value as a substring of the host name, not as an exact match.
     */
    public static final String SAAS_CONTROLLER_NAME = "saas.appdynamics.com";
    /**
     * Shown by toString and returned by getResolvedKeystoreFileName when no keystore file name was
     * given (null or empty).
     */
    public static final String DEFAULT_KEYSTORE_FILE_NAME = "cacerts.jks";
    
    private final String controllerHostName;
    private final int controllerPort;
    /**
     * May be null; isSslEnabled reads null as false and toString prints it as unknown.
     */
    private final ADBoolean sslEnabled;
    
    /**
     * A primitive, so an absent setting arrives as false rather than null, and the memento tracks
     * its absence separately.
     */
    private final boolean useEncryptedCredentials;
    /**
     * Null means unset; hasSslClientAuthInfo only needs it non-null, while isSslClientAuthEnabled
     * needs it non-null and true.
     */
    private final ADBoolean useSslClientAuth;
    private final String keystoreFileName;
    private final String keystorePassword;
    private final String credentialStoreFilename;
    private final String credentialStorePassword;
    private final String credentialStoreFormat;
    private final String asymmetricKeysStoreFilename;
    private final String asymmetricKeysStorePassword;
    private final String asymmetricKeyPassword;
    private final String asymmetricKeyAlias;

    /**
     * Not compared by equals nor hashed; the memento turns a null into UNSPECIFIED, but direct
     * constructors store whatever they receive.
     */
    private final TrustManagerShouldDoDefaultValidation validation;

    /**
     * Wraps the plain boolean, so on this path the SSL flag is never null.
     */
    public ControllerInfo(String controllerHostName,
                          int controllerPort,
                          boolean sslEnabled)
    {
        this(controllerHostName, controllerPort, new ADBoolean(sslEnabled));
    }

    /**
     * Leaves every store setting null, encrypted credentials off and validation UNSPECIFIED, so
     * hasTrustStoreInfo and hasSslClientAuthInfo both return false for such an instance.
     */
    public ControllerInfo(String controllerHostName, int controllerPort, ADBoolean sslEnabled)
    {
        this(controllerHostName, controllerPort, sslEnabled, null, null, false, null, null, null, null,
                null, null, null, null, TrustManagerShouldDoDefaultValidation.UNSPECIFIED);
    }
    
    /**
     * Passes null for the credential store format; neither hasTrustStoreInfo nor the memento's
     * secure-credential check needs a format.
     */
    public ControllerInfo(String controllerHostName,
            int controllerPort,
            ADBoolean sslEnabled,
            String keystoreFileName,
            String keystorePassword,
            boolean useEncryptedCredentials,
            String credentialStoreFilename,
            String credentialStorePassword,
            ADBoolean useSslClientAuth,
            String asymmetricKeysStoreFilename,
            String asymmetricKeysStorePassword,
            String asymmetricKeyPassword,
            String asymmetricKeyAlias,
            TrustManagerShouldDoDefaultValidation validation)
    {
       this(controllerHostName,
            controllerPort,
            sslEnabled,
            keystoreFileName,
            keystorePassword,
            useEncryptedCredentials,
            credentialStoreFilename,
            credentialStorePassword,
            null,
            useSslClientAuth,
            asymmetricKeysStoreFilename,
            asymmetricKeysStorePassword,
            asymmetricKeyPassword,
            asymmetricKeyAlias,
            validation);
    }
   
    /**
     * The only constructor that assigns fields, so the host and port checks below hold for every
     * instance however it was built.
     */
    public ControllerInfo(String controllerHostName,
                          int controllerPort,
                          ADBoolean sslEnabled,
                          String keystoreFileName,
                          String keystorePassword,
                          boolean useEncryptedCredentials,
                          String credentialStoreFilename,
                          String credentialStorePassword,
                          String credentialStoreFormat,
                          ADBoolean useSslClientAuth,
                          String asymmetricKeysStoreFilename,
                          String asymmetricKeysStorePassword,
                          String asymmetricKeyPassword,
                          String asymmetricKeyAlias,
                          TrustManagerShouldDoDefaultValidation validation)
    {
        // Only null is rejected; an empty host passes, which lets the memento store its empty
        // placeholder here.
        if (controllerHostName == null)
        {
            throw new NullPointerException("controller host name is null");
        }

        // Keeps the port within 1..65535: 0 and 65536 throw, while 1 and 65535 pass. The memento's
        // placeholder port 1 clears this check.
        if (controllerPort < 1 || controllerPort > 65535)
        {
            throw new IllegalArgumentException("controller port is out of valid range: " + controllerPort);
        }

        this.controllerHostName = controllerHostName;
        this.controllerPort = controllerPort;
        this.sslEnabled = sslEnabled;
        this.keystoreFileName = keystoreFileName;
        this.keystorePassword = keystorePassword;
        this.useEncryptedCredentials = useEncryptedCredentials;
        this.credentialStoreFilename = credentialStoreFilename;
        this.credentialStorePassword = credentialStorePassword;
        this.credentialStoreFormat = credentialStoreFormat;
        this.useSslClientAuth = useSslClientAuth;
        this.asymmetricKeysStoreFilename = asymmetricKeysStoreFilename;
        this.asymmetricKeysStorePassword = asymmetricKeysStorePassword;
        this.asymmetricKeyPassword = asymmetricKeyPassword;
        this.asymmetricKeyAlias = asymmetricKeyAlias;
        this.validation = validation;
    }
    
    /**
     * Both the file name and the password must be non-empty. A file name alone gives false, even
     * though getResolvedKeystoreFileName would still return it.
     */
    public boolean hasTrustStoreInfo()
    {
        return StringOperations.isNotEmpty(keystoreFileName) && StringOperations.isNotEmpty(keystorePassword);
    }
    
    /**
     * The client-auth flag only has to be present, not true, and the alias is not needed. For
     * example, flag false with the store file, store password and key password all set still
     * returns true.
     */
    public boolean hasSslClientAuthInfo()
    {
        return useSslClientAuth != null &&
                StringOperations.isNotEmpty(asymmetricKeysStoreFilename) &&
                StringOperations.isNotEmpty(asymmetricKeysStorePassword) &&
                StringOperations.isNotEmpty(asymmetricKeyPassword);
    }

    
    /**
     * Text form of the short constructor: a port that is not an integer throws
     * IllegalArgumentException from parseControllerPort, and the SSL flag is whatever
     * ADBoolean.parse returns.
     */
    public ControllerInfo(String controllerHostName,
                          String controllerPort,
                          String sslEnabled)
    {
        this(controllerHostName, parseControllerPort(controllerPort), ADBoolean.parse(sslEnabled));
    }

    /**
     * Turns NumberFormatException into IllegalArgumentException, so a badly formatted port and an
     * out-of-range port raise the same exception type. For example, "80x" throws here, while "0"
     * parses and then fails the range check in the constructor.
     */
    private static int parseControllerPort(String controllerPort)
    {
        try
        {
            return Integer.parseInt(controllerPort);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("controller port is not an integer value: " + controllerPort);
        }
    }

    public String getControllerHostName()
    {
        return controllerHostName;
    }

    public int getControllerPort()
    {
        return controllerPort;
    }

    /**
     * The raw flag, which may be null; isSslEnabled gives a plain answer instead.
     */
    public ADBoolean getSslEnabled()
    {
        return sslEnabled;
    }
    
    public boolean isSslEnabled()
    {
        // Null counts as SSL off.
        return sslEnabled != null && sslEnabled.get();
    }
    
    public boolean getUseEncryptedCredentials() {
		return useEncryptedCredentials;
	}

    /**
     * Raw value, possibly null; merge turns it back into text with ADBoolean.toString.
     */
    public ADBoolean getUseSslClientAuth()
    {
        return useSslClientAuth;
    }
    
    public boolean isSslClientAuthEnabled()
    {
        // Null counts as disabled, the same way isSslEnabled treats a null SSL flag.
        return this.useSslClientAuth != null && this.useSslClientAuth.get();
    }

    // Hides a set password in text output while keeping null/empty visible
    private static String maskSecret(String secret)
    {
        // For example, "secret" prints as "****", while an empty value prints as empty and null
        // prints as null.
        return StringOperations.isNotEmpty(secret) ? "****" : secret;
    }
    
    /**
     * The three credential passwords pass through maskSecret, and the trust store password is not
     * printed at all. An empty keystore name shows as DEFAULT:cacerts.jks, matching what
     * getResolvedKeystoreFileName returns.
     */
    public String toString()
    {
        return "ControllerInfo:: host:[" + controllerHostName + "] port:[" + controllerPort + "] sslEnabled:["
                + (sslEnabled != null ? sslEnabled.toString() : "unknown")
                + "] keystoreFile:[" + (StringOperations.isNotEmpty(this.keystoreFileName) ? this.keystoreFileName : "DEFAULT:" + DEFAULT_KEYSTORE_FILE_NAME)
                + "] use-encrypted-credentials:[" + useEncryptedCredentials
                + "] secureCredentialStoreFileName:[" + credentialStoreFilename
                + "] secureCredentialStorePassword:[" + maskSecret(credentialStorePassword)
                + "] secureCredentialStoreFormat:[" + credentialStoreFormat
                + "] use-ssl-client-auth:[" + (this.useSslClientAuth != null ? this.useSslClientAuth.toString() : "unknown")
                + "] asymmetricKeysStoreFilename:[" + asymmetricKeysStoreFilename
                + "] asymmetricKeysStorePassword:[" + maskSecret(asymmetricKeysStorePassword)
                + "] asymmetricKeyPassword:[" + maskSecret(asymmetricKeyPassword)
                + "] asymmetricKeyAlias:[" + asymmetricKeyAlias
                + "] validation:[" + validation
                + "]";
    }

	/**
	 * Compares every field except validation. Objects go through compareEquals, and the int port
	 * and boolean encryption flag use ==.
	 */
	public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj instanceof ControllerInfo)
        {
            ControllerInfo other = (ControllerInfo) obj;

            // The chain short-circuits at the first differing field, with the host compared first.
            return compareEquals(controllerHostName, other.controllerHostName) && controllerPort == other.controllerPort
                    && compareEquals(sslEnabled, other.sslEnabled) && compareEquals(keystoreFileName, other.keystoreFileName)
                    && compareEquals(keystorePassword, other.keystorePassword)
                    && useEncryptedCredentials == other.useEncryptedCredentials
                    && compareEquals(credentialStoreFilename, other.credentialStoreFilename)
                    && compareEquals(credentialStorePassword, other.credentialStorePassword)
                    && compareEquals(credentialStoreFormat, other.credentialStoreFormat)
                    && compareEquals(useSslClientAuth, other.useSslClientAuth)
                    && compareEquals(asymmetricKeysStoreFilename, other.asymmetricKeysStoreFilename)
                    && compareEquals(asymmetricKeysStorePassword, other.asymmetricKeysStorePassword)
                    && compareEquals(asymmetricKeyPassword, other.asymmetricKeyPassword)
                    && compareEquals(asymmetricKeyAlias, other.asymmetricKeyAlias);
        }

        return false;
    }

    /**
     * Folds the same fields that equals compares, each null adding 0, so equal instances always
     * get equal hashes. For example, the result starts at 17; after the host step it is 629 plus
     * the host's hash, and each later step multiplies by 37 and adds the next field. int overflow
     * simply wraps.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (controllerHostName != null ? controllerHostName.hashCode() : 0);
        result = 37 * result + (controllerPort);
        result = 37 * result + (sslEnabled != null ? sslEnabled.hashCode() : 0);
        result = 37 * result + (keystoreFileName != null ? keystoreFileName.hashCode() : 0);
        result = 37 * result + (keystorePassword != null ? keystorePassword.hashCode() : 0);
        result = 37 * result + (useEncryptedCredentials ? 1 : 0);
        result = 37 * result + (credentialStoreFilename != null ? credentialStoreFilename.hashCode() : 0);
        result = 37 * result + (credentialStorePassword != null ? credentialStorePassword.hashCode() : 0);
        result = 37 * result + (credentialStoreFormat != null ? credentialStoreFormat.hashCode() : 0);
        result = 37 * result + (useSslClientAuth != null ? useSslClientAuth.hashCode() : 0);
        result = 37 * result + (asymmetricKeysStoreFilename != null ? asymmetricKeysStoreFilename.hashCode() : 0);
        result = 37 * result + (asymmetricKeysStorePassword != null ? asymmetricKeysStorePassword.hashCode() : 0);
        result = 37 * result + (asymmetricKeyPassword != null ? asymmetricKeyPassword.hashCode() : 0);
        result = 37 * result + (asymmetricKeyAlias != null ? asymmetricKeyAlias.hashCode() : 0);
        return result;
    }

    /**
     * The raw value, which may be null or empty. It is private, but merge in the nested memento
     * can still call it, because Java lets a nested class reach private members of its enclosing
     * class.
     */
    private String getKeystoreFileName()
    {
        return keystoreFileName;
    }
    
    /**
     * For example, null or "" gives cacerts.jks, while "client.jks" is returned as it is.
     */
    public String getResolvedKeystoreFileName()
    {
        if (StringOperations.isEmpty(keystoreFileName))
        {
            return DEFAULT_KEYSTORE_FILE_NAME;
        }
        else
        {
            return this.keystoreFileName;
        }
    }

    public String getCredentialStoreFilename() {
		return credentialStoreFilename;
	}

	/**
	 * Returned unmasked, unlike in toString.
	 */
	public String getCredentialStorePassword() {
		return credentialStorePassword;
	}
	
	public String getCredentialStoreFormat() {
		return credentialStoreFormat;
	}

	public String getAsymmetricKeysStoreFilename() {
        return asymmetricKeysStoreFilename;
    }

    public String getAsymmetricKeysStorePassword() {
        return asymmetricKeysStorePassword;
    }

    public String getAsymmetricKeyPassword() {
        return asymmetricKeyPassword;
    }

    public String getAsymmetricKeyAlias() {
        return asymmetricKeyAlias;
    }

    /**
     * Returned unmasked; toString does not print it at all.
     */
    public String getKeystorePassword()
    {
        return keystorePassword;
    }

	/**
	 * A substring test, so any host that contains the constant matches, including one with extra
	 * labels before or after it.
	 */
	public boolean isSaaS()
    {
        return controllerHostName != null && controllerHostName.contains(SAAS_CONTROLLER_NAME);
    }

    /**
     * May be null for an instance built directly with a null argument.
     */
    public TrustManagerShouldDoDefaultValidation getValidation() {
        return validation;
    }

    /**
     * Gathers settings as text from a source that may leave some fields out, records which ones
     * were actually supplied, and always builds a ControllerInfo so the values can be read back
     * when merging with another source.
     */
    public static class ControllerInfoMemento
    {
        /**
         * Set by every constructor, with placeholders for missing inputs; getControllerInfo hides
         * it while host or port is missing, but merge reads it directly.
         */
        ControllerInfo controllerInfo = null;
        /**
         * One constant for each tracked input; each constant's ordinal is its slot in
         * controllerInfoValidFields.
         */
        private enum ValidField
        {
            CONTROLLER_HOST,
            CONTROLLER_PORT,
            SSL_ENABLED,
            KEYSTORE_FILENAME,
            KEYSTORE_PASSWORD,
            USE_ENCRYPTED_CREDENTIALS,
            SECURE_CREDENTIAL_STORE_NAME,
            SECURE_CREDENTIAL_PASSWORD,
            SECURE_CREDENTIAL_FORMAT,
            USE_SSL_CLIENT_AUTH,
            ASYMMETRIC_KEYS_STORE_NAME,
            ASYMMETRIC_KEYS_STORE_PASSWORD,
            ASYMMETRIC_KEY_PASSWORD,
            ASYMMETRIC_KEY_ALIAS,
            TRUST_MANAGER_VALIDATION
        }

        // a valid field holds its own ordinal, a missing one holds -1
        private int[] controllerInfoValidFields = new int[EnumHelper.getValuesCount(ValidField.class)];

        /**
         * Short form: every optional input is missing and validation is UNSPECIFIED, so at most
         * host, port and SSL flag can count as supplied.
         */
        public ControllerInfoMemento(String controllerHostName,
                String controllerPort,
                String sslEnabled)
        {
            this(controllerHostName, controllerPort, sslEnabled, null, null, null, null, null, null, null, null, null, null, null, TrustManagerShouldDoDefaultValidation.UNSPECIFIED);
        }

        /**
         * Passes null for the credential store format, which the widest constructor then marks as
         * missing.
         */
        public ControllerInfoMemento(String controllerHostName,
                String controllerPort,
                String sslEnabled,
                String keystoreFileName,
                String keystorePassword,
                String useEncryptedCredentials,
                String secureCredentialStoreFileName,
                String secureCredentialStorePassword,
                String useSslClientAuth,
                String asymmetricKeysStoreFilename,
                String asymmetricKeysStorePassword,
                String asymmetricKeyPassword,
                String asymmetricKeyAlias,
                TrustManagerShouldDoDefaultValidation validation)
        {
        	this(controllerHostName,
                 controllerPort,
                 sslEnabled,
                 keystoreFileName,
                 keystorePassword,
                 useEncryptedCredentials,
                 secureCredentialStoreFileName,
                 secureCredentialStorePassword,
                 null,
                 useSslClientAuth,
                 asymmetricKeysStoreFilename,
                 asymmetricKeysStorePassword,
                 asymmetricKeyPassword,
                 asymmetricKeyAlias,
                 validation);
        }

        /**
         * Each check below marks its own field missing and replaces the argument with a
         * placeholder. Each check touches only its own slot, so their order does not change the
         * result.
         */
        public ControllerInfoMemento(String controllerHostName,
                String controllerPort,
                String sslEnabled,
                String keystoreFileName,
                String keystorePassword,
                String useEncryptedCredentials,
                String secureCredentialStoreFileName,
                String secureCredentialStorePassword,
                String secureCredentialStoreFormat,
                String useSslClientAuth,
                String asymmetricKeysStoreFilename,
                String asymmetricKeysStorePassword,
                String asymmetricKeyPassword,
                String asymmetricKeyAlias,
                TrustManagerShouldDoDefaultValidation validation)
        {
            // Mark every slot valid first; the checks below then knock out the fields that were
            // not supplied.
            for(ValidField vf: EnumHelper.getValues(ValidField.class))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(vf)] = EnumHelper.getOrdinal(vf);
            }

            if (StringOperations.isEmpty(controllerHostName))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.CONTROLLER_HOST)] = -1;
                // The empty placeholder is non-null, so ControllerInfo accepts it.
                controllerHostName = "";
            }

            // "-1" is treated the same as an absent port. The placeholder "1" passes the range
            // check. Other bad text, such as "abc" or "0", is not caught here and throws when the
            // ControllerInfo is built below.
            if (StringOperations.isEmpty(controllerPort) || controllerPort.equals("-1"))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.CONTROLLER_PORT)] = -1;
                controllerPort = "1";
            }

            if (StringOperations.isEmpty(keystoreFileName))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.KEYSTORE_FILENAME)] = -1;
                keystoreFileName = "";
            }

            if (keystorePassword == null || keystorePassword.equals(""))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.KEYSTORE_PASSWORD)] = -1;
                keystorePassword = "";
            }
            
            // Only presence is checked here, so any non-empty text counts as supplied;
            // safeParseBoolean turns it into a boolean below, with false passed as the fallback.
            if (StringOperations.isEmpty(useEncryptedCredentials))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.USE_ENCRYPTED_CREDENTIALS)] = -1;
                useEncryptedCredentials = "";
            }

            if (StringOperations.isEmpty(secureCredentialStoreFileName))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.SECURE_CREDENTIAL_STORE_NAME)] = -1;
                secureCredentialStoreFileName = "";
            }

            if (StringOperations.isEmpty(secureCredentialStorePassword))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.SECURE_CREDENTIAL_PASSWORD)] = -1;
                secureCredentialStorePassword = "";
            }
            
            if (StringOperations.isEmpty(secureCredentialStoreFormat))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.SECURE_CREDENTIAL_FORMAT)] = -1;
                secureCredentialStoreFormat = "";
            }

            // Unlike the plain string fields, the two flags count as missing whenever
            // ADBoolean.parse returns null, so unparsable text is marked missing as well as empty
            // text.
            if (ADBoolean.parse(useSslClientAuth) == null)
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.USE_SSL_CLIENT_AUTH)] = -1;
                useSslClientAuth = "";
            }

            if (StringOperations.isEmpty(asymmetricKeysStoreFilename))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.ASYMMETRIC_KEYS_STORE_NAME)] = -1;
                asymmetricKeysStoreFilename = "";
            }

            if (StringOperations.isEmpty(asymmetricKeysStorePassword))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.ASYMMETRIC_KEYS_STORE_PASSWORD)] = -1;
                asymmetricKeysStorePassword = "";
            }

            if (StringOperations.isEmpty(asymmetricKeyPassword))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.ASYMMETRIC_KEY_PASSWORD)] = -1;
                asymmetricKeyPassword = "";
            }

            if (StringOperations.isEmpty(asymmetricKeyAlias))
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.ASYMMETRIC_KEY_ALIAS)] = -1;
                asymmetricKeyAlias = "";
            }
            if (ADBoolean.parse(sslEnabled) == null)
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.SSL_ENABLED)] = -1;
                sslEnabled = "";
            }

            // UNSPECIFIED counts as missing, like null, so a merge can take the secondary's
            // setting in its place; null is also normalized to UNSPECIFIED before construction.
            if(validation == null || validation == TrustManagerShouldDoDefaultValidation.UNSPECIFIED)
            {
                controllerInfoValidFields[EnumHelper.getOrdinal(ValidField.TRUST_MANAGER_VALIDATION)] = -1;
                validation = TrustManagerShouldDoDefaultValidation.UNSPECIFIED;
            }
            // Built even when host or port is missing, thanks to the placeholders;
            // getControllerInfo decides whether callers receive it.
            controllerInfo = new ControllerInfo(controllerHostName,
                                                parseControllerPort(controllerPort),
                                                ADBoolean.parse(sslEnabled),
                                                keystoreFileName,
                                                keystorePassword,
                                                StringOperations.safeParseBoolean(useEncryptedCredentials, false),
                                                secureCredentialStoreFileName,
                                                secureCredentialStorePassword,
                                                secureCredentialStoreFormat,
                                                ADBoolean.parse(useSslClientAuth),
                                                asymmetricKeysStoreFilename,
                                                asymmetricKeysStorePassword,
                                                asymmetricKeyPassword,
                                                asymmetricKeyAlias,
                                                validation);

        }

        /**
         * Returns null while host or port is missing, because the stored object then holds the
         * placeholder host "" or port 1 rather than real values.
         */
        public ControllerInfo getControllerInfo()
        {
            if (isPrimitiveInfoResolved())
                return controllerInfo;
            else
                return null;
        }

        /**
         * Every field must have been supplied, including trust manager validation. A single
         * missing optional setting, such as the key alias, makes this false.
         */
        public boolean isFullyResolved()
        {
            for(ValidField vf: EnumHelper.getValues(ValidField.class))
            {
                if (controllerInfoValidFields[EnumHelper.getOrdinal(vf)] != EnumHelper.getOrdinal(vf))
                    return false;
            }

            return true;
        }

        /**
         * The minimum needed for a usable object; getControllerInfo uses the same test.
         */
        public boolean isPrimitiveInfoResolved()
        {
            return isValid(ValidField.CONTROLLER_HOST) && isValid(ValidField.CONTROLLER_PORT);
        }

        /**
         * True when the encryption flag was not supplied or is false; otherwise both the store
         * name and the store password must have been supplied. The format is not needed. For
         * example, flag "true" with a store name but no password gives false.
         */
        public boolean isSecureCredentialInfoResolved()
        {
            return !isValid(ValidField.USE_ENCRYPTED_CREDENTIALS) ||
                   !this.controllerInfo.getUseEncryptedCredentials() ||
                   (isValid(ValidField.SECURE_CREDENTIAL_STORE_NAME) && isValid(ValidField.SECURE_CREDENTIAL_PASSWORD));
        }

        /**
         * Same shape as the secure-credential check. When client auth is on, it also needs SSL
         * enabled on the built object, plus the key store name, key store password and key
         * password; the alias is optional.
         */
        public boolean isSslClientAuthInfoResolved()
        {
            return !isValid(ValidField.USE_SSL_CLIENT_AUTH) ||
                    !this.controllerInfo.isSslClientAuthEnabled() ||
                    (
                            this.controllerInfo.isSslEnabled() &&
                            isValid(ValidField.ASYMMETRIC_KEYS_STORE_NAME) &&
                            isValid(ValidField.ASYMMETRIC_KEYS_STORE_PASSWORD) &&
                            isValid(ValidField.ASYMMETRIC_KEY_PASSWORD)
                    );
        }

        private boolean isValid(ValidField field)
        {
            // A missing field holds -1, which never equals an ordinal, so the test fails exactly
            // for the marked slots.
            return controllerInfoValidFields[EnumHelper.getOrdinal(field)] == EnumHelper.getOrdinal(field);
        }

        /**
         * Combines two sources field by field: a field the primary supplied is kept, and only the
         * fields the primary left out are taken from the secondary.
         */
        public static ControllerInfoMemento merge(ControllerInfoMemento primary, ControllerInfoMemento secondary)
        {
            //without a primary the secondary is used as it is
            if (primary == null)
            {
                // May return null when both arguments are null.
                return secondary;
            }

            //start from the primary's valid values; the invalid ones are filled from the secondary below
            String hostname = primary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_HOST)               ? primary.controllerInfo.getControllerHostName() : "";
            String port = primary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_PORT)                   ? String.valueOf(primary.controllerInfo.getControllerPort()) : "";
            // The two flags travel as text: ADBoolean.toString here, then ADBoolean.parse in the
            // constructor. Unlike the other fields, their default is null rather than "".
            String sslenabled = primary.isValid(ControllerInfoMemento.ValidField.SSL_ENABLED)                 ? ADBoolean.toString(primary.controllerInfo.getSslEnabled()) : null;
            String keystoreFilename = primary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_FILENAME)     ? primary.controllerInfo.getKeystoreFileName() : "";
            String keystorePassword = primary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_PASSWORD)     ? primary.controllerInfo.getKeystorePassword() : "";
            
            // String.valueOf turns the boolean into "true" or "false", which is never empty, so
            // the flag counts as supplied again once the memento is rebuilt.
            String useEncryptedCredentials = primary.isValid(ControllerInfoMemento.ValidField.USE_ENCRYPTED_CREDENTIALS)   ? String.valueOf(primary.controllerInfo.getUseEncryptedCredentials()) : "";
            String credentialStoreFilename = primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_STORE_NAME) ? primary.controllerInfo.getCredentialStoreFilename() : "";
            String credentialStorePassword = primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_PASSWORD)   ? primary.controllerInfo.getCredentialStorePassword() : "";
            String credentialStoreFormat   = primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_FORMAT)     ? primary.controllerInfo.getCredentialStoreFormat() : "";

            String useSslClientAuth = primary.isValid(ControllerInfoMemento.ValidField.USE_SSL_CLIENT_AUTH)   ? ADBoolean.toString(primary.controllerInfo.getUseSslClientAuth()) : null;
            String asymmetricKeysStoreFilename = primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_NAME) ? primary.controllerInfo.getAsymmetricKeysStoreFilename() : "";
            String asymmetricKeysStorePassword = primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_PASSWORD)   ? primary.controllerInfo.getAsymmetricKeysStorePassword() : "";
            String asymmetricKeyPassword = primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_PASSWORD)   ? primary.controllerInfo.getAsymmetricKeyPassword() : "";
            String asymmetricKeyAlias = primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_ALIAS)   ? primary.controllerInfo.getAsymmetricKeyAlias() : "";

            // Kept as the enum itself; UNSPECIFIED is the default that the rebuild treats as
            // missing.
            TrustManagerShouldDoDefaultValidation validation = primary.isValid(ControllerInfoMemento.ValidField.TRUST_MANAGER_VALIDATION)
                    ? primary.controllerInfo.getValidation() : TrustManagerShouldDoDefaultValidation.UNSPECIFIED;

            // Each block takes the secondary's value only when the primary lacks the field and the
            // secondary has it. When both lack a field, the placeholder stays and the field is
            // missing again in the result. For example, primary host "hostA" with no port, plus a
            // secondary with port 8090, merges to host "hostA" and port "8090".
            if (!primary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_HOST) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_HOST))
            {
                hostname = secondary.controllerInfo.getControllerHostName();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_PORT) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.CONTROLLER_PORT))
            {
                // A port already stored in a ControllerInfo is within 1..65535, so this text
                // always parses and passes the range check again.
                port = String.valueOf(secondary.controllerInfo.getControllerPort());
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.SSL_ENABLED) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.SSL_ENABLED))
            {
                // A supplied flag was parsed once to a non-null value, so converting it back to
                // text keeps it parsable.
                sslenabled = ADBoolean.toString(secondary.controllerInfo.getSslEnabled());
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_FILENAME) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_FILENAME))
            {
                keystoreFilename = secondary.controllerInfo.getKeystoreFileName();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_PASSWORD) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.KEYSTORE_PASSWORD))
            {
                keystorePassword = secondary.controllerInfo.getKeystorePassword();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.USE_ENCRYPTED_CREDENTIALS) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.USE_ENCRYPTED_CREDENTIALS))
            {
                // Same re-encoding as the primary branch, so either source yields "true" or
                // "false".
                useEncryptedCredentials = String.valueOf(secondary.controllerInfo.getUseEncryptedCredentials());
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_STORE_NAME) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_STORE_NAME))
            {
                credentialStoreFilename = secondary.controllerInfo.getCredentialStoreFilename();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_PASSWORD) &&
                 secondary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_PASSWORD))
            {
                credentialStorePassword = secondary.controllerInfo.getCredentialStorePassword();
            }
            
            if (!primary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_FORMAT) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.SECURE_CREDENTIAL_FORMAT))
            {
                credentialStoreFormat = secondary.controllerInfo.getCredentialStoreFormat();
            }
        
            if (!primary.isValid(ControllerInfoMemento.ValidField.USE_SSL_CLIENT_AUTH) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.USE_SSL_CLIENT_AUTH))
            {
                // Converted back to text the same way as the SSL flag.
                useSslClientAuth = ADBoolean.toString(secondary.controllerInfo.getUseSslClientAuth());
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_NAME) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_NAME))
            {
                asymmetricKeysStoreFilename = secondary.controllerInfo.getAsymmetricKeysStoreFilename();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_PASSWORD) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEYS_STORE_PASSWORD))
            {
                asymmetricKeysStorePassword = secondary.controllerInfo.getAsymmetricKeysStorePassword();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_PASSWORD) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_PASSWORD))
            {
                asymmetricKeyPassword = secondary.controllerInfo.getAsymmetricKeyPassword();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_ALIAS) &&
                     secondary.isValid(ControllerInfoMemento.ValidField.ASYMMETRIC_KEY_ALIAS))
            {
                asymmetricKeyAlias = secondary.controllerInfo.getAsymmetricKeyAlias();
            }

            if (!primary.isValid(ControllerInfoMemento.ValidField.TRUST_MANAGER_VALIDATION) &&
                    secondary.isValid(ControllerInfoMemento.ValidField.TRUST_MANAGER_VALIDATION))
            {
                // Taken only when the secondary had a setting other than UNSPECIFIED.
                validation = secondary.controllerInfo.getValidation();
            }

            // Rebuilt through the widest constructor, so which fields count as supplied is worked
            // out from the merged values rather than copied from either memento.
            return new ControllerInfoMemento(hostname,
                                             port,
                                             sslenabled,
                                             keystoreFilename,
                                             keystorePassword,
                                             useEncryptedCredentials,
                                             credentialStoreFilename,
                                             credentialStorePassword,
                                             credentialStoreFormat,
                                             useSslClientAuth,
                                             asymmetricKeysStoreFilename,
                                             asymmetricKeysStorePassword,
                                             asymmetricKeyPassword,
                                             asymmetricKeyAlias,
                                             validation);
        }

        /**
         * Combine the memento as primary info with a complete info object as the secondary.
         */
        public static ControllerInfo merge(ControllerInfoMemento primary, ControllerInfo secondary)
        {
            // Turns the complete object into a memento. Its empty strings and an UNSPECIFIED
            // validation count as missing there, so they never fill a gap in the primary. The port
            // text is always supplied, because ControllerInfo keeps ports within 1..65535 and
            // String.valueOf of such a value is never empty or "-1".
            ControllerInfoMemento secondaryMemento = new ControllerInfoMemento(secondary.getControllerHostName(),
                                                                               String.valueOf(secondary.getControllerPort()),
                                                                               ADBoolean.toString(secondary.getSslEnabled()),
                                                                               secondary.getKeystoreFileName(),
                                                                               secondary.getKeystorePassword(),
                                                                               String.valueOf(secondary.getUseEncryptedCredentials()),
                                                                               secondary.getCredentialStoreFilename(),
                                                                               secondary.getCredentialStorePassword(),
                                                                               secondary.getCredentialStoreFormat(),
                                                                               ADBoolean.toString(secondary.getUseSslClientAuth()),
                                                                               secondary.getAsymmetricKeysStoreFilename(),
                                                                               secondary.getAsymmetricKeysStorePassword(),
                                                                               secondary.getAsymmetricKeyPassword(),
                                                                               secondary.getAsymmetricKeyAlias(),
                                                                               secondary.getValidation());
            // When primary is null, this returns secondaryMemento unchanged.
            ControllerInfoMemento mergedControllerInfoMemento = ControllerInfo.ControllerInfoMemento.merge(primary, secondaryMemento);
            // Since the secondary always supplies a valid port, the result is null only when the
            // merged host is still missing.
            return mergedControllerInfoMemento.getControllerInfo();
        }
    }
}
