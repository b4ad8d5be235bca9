/*
 * Enumerates the five consents, each with a required flag and the names it appears under: keyName
 * for lookup, prefName for the stored boolean in ConsentPreferences, and iwaName and iwaEc3 as
 * parameter names.
 */
package pl.obsalix.rodo;

/**
 * Consent types.
 */
public enum ConsentType
{
    /**
     * Four consents are required; VOICE_ASSISTANT alone is optional.
     */
    ADS_OBSALIX(true, "mi", "s_adi", "first_checked", "obsalix"),
    ADS_PARTNERS(true, "mp", "s_adp", "second_checked", "partner"),
    ANALYTICS(true, "an", "s_an", "third_checked", "dane_analityczne"),
    PROFILING(true, "pf", "s_pf", "profiling_checked", "profilowanie"),
    VOICE_ASSISTANT(false, "va", "s_va", "voice_assistant_checked", "asystent_glosowy");

    /**
     * Whether the consent is required.
     */
    private final boolean isRequired;

    /**
     * Iwa consent key name.
     */
    private final String iwaName;

    /**
     * Consent key name.
     */
    private final String keyName;

    /**
     * Consent name for pref settings.
     */
    private final String prefName;

    /**
     * Name for iwaEc3 param.
     */
    private final String iwaEc3;

    ConsentType(boolean isRequired, String iwaName, String keyName, String prefName, String iwaEc3)
    {
        this.isRequired = isRequired;
        this.iwaName = iwaName;
        this.keyName = keyName;
        this.prefName = prefName;
        this.iwaEc3 = iwaEc3;
    }

    /**
     * Linear scan over values() that compares keyName. An unknown key, or null, returns null, so
     * callers must check the result; for example "s_an" gives ANALYTICS.
     */
    public static ConsentType fromKeyName(String keyName)
    {
        for (ConsentType consentType : ConsentType.values())
        {
            if (consentType.keyName.equals(keyName))
            {
                return consentType;
            }
        }
        return null;
    }

    public final String getIwaEc3()
    {
        return iwaEc3;
    }

    public final String getIwaName()
    {
        return iwaName;
    }

    public final String getKeyName()
    {
        return keyName;
    }

    /**
     * ConsentPreferences.isConsentGiven reads the boolean stored under this name.
     */
    public final String getPrefName()
    {
        return prefName;
    }

    public final boolean isRequired()
    {
        return isRequired;
    }
}
