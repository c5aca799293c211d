package com.rendato.spectrum.global;

import com.rendato.util.resource.LocaleManager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class VersionResource {

    /**
     * These four name overrides count as unset when empty, so their getters test length rather
     * than null; the fields after them count as unset only when null.
     */
    private static String productShortName = "";
    private static String productDirectory = "";
    private static String productBrandName = "";
    private static String productSuiteName = "";
    private static String productSplashImage = null;
    private static String productAppImage = null;
    private static String productCompanyName = null;
    private static String productCompanyCityAddress = null;
    private static String productCompanyStreetAddress = null;
    private static String productCompanySupportEmail = null;
    private static String productCompanyURL = null;
    private static String productSupportProtocol = null;
    private static String productSupportURL = null;

    /**
     * Base name passed to ResourceBundle.getBundle and resolved against the application locale.
     */
    public static final String RESOURCE_PROP_FILE = "com.ca.oneclick.app.ProductResource";

    private static ResourceBundle resourceBundle;
    /**
     * Set before the load attempt, so a missing bundle is tried only once; after that
     * resourceBundle stays null and every lookup returns its default.
     */
    private static boolean initBundle = false;

    /**
     * Synchronized so the flag check and the load happen only once, even when several threads make
     * the first call together; the locale in effect at that first call fixes the bundle for the
     * rest of the run.
     */
    private static synchronized ResourceBundle getResourceBundle() {
        if (!initBundle) {
            initBundle = true;
            try {
                resourceBundle = ResourceBundle.getBundle(RESOURCE_PROP_FILE, LocaleManager.getApplicationLocale());
            } catch (MissingResourceException e) {}
        }

        return resourceBundle;
    }

    private static String getString(String prop, String def) {
        String value = null;
        // Called only to make sure the bundle is loaded; the static field is then read directly.
        getResourceBundle();
        if (resourceBundle != null) {
            try {
                value = resourceBundle.getString(prop);
            } catch (MissingResourceException e) {}
        }

        // A key missing from the bundle, or no bundle at all, yields def, which may itself be
        // null, as in getUIDefaultsFileName.
        return (value != null) ? value : def;

    }

    public static String getAppVersion() {
        return getString("VERSIONSTRING", "");
    }

    public static String getCompanyName() {
        // Only null means no override, so setCompanyName("") makes this return an empty string
        // instead of the bundle value.
        if (productCompanyName != null) {
            return productCompanyName;
        }
        return getString("COMPANY_NAME", "CA");
    }

    public static void setCompanyName(String companyName) {
        productCompanyName = companyName;
    }

    public static String getCompanyStreetAddress() {
        if(productCompanyStreetAddress != null) {
            return productCompanyStreetAddress;
        }
        return getString("COMPANY_STREET_ADDRESS", "");
    }

    public static void setCompanyStreetAddress(String streetAddress) {
        productCompanyStreetAddress = streetAddress;
    }

    public static String getCompanyCityAddress() {
        if(productCompanyCityAddress != null) {
            return productCompanyCityAddress;
        }
        return getString("COMPANY_CITY_ADDRESS", "");
    }

    public static void setCompanyCityAddress(String cityAddress) {
        productCompanyCityAddress = cityAddress;
    }

    public static String getCopyright() {
        String year = getString("COPYRIGHT","2009");
        String ret = "" + (char) 0xA9;

        ret = getString("COPYRIGHT_WORD", "Copyright") + " " + ret + " " + year + " " + getCompanyName() + ".";
        return ret;
    }

    public static String getSupportEmail() {
        if(productCompanySupportEmail != null) {
            return productCompanySupportEmail;
        }
        return getString("SUPPORT_EMAIL", "");
    }

    public static void setSupportEmail(String supportEmail) {
        productCompanySupportEmail = supportEmail;
    }

    public static String getCompanyURL() {
        if (productCompanyURL != null) {
            return productCompanyURL;
        }
        return getString("COMPANY_URL", "");
    }

    public static void setCompanyURL(String companyURL) {
        productCompanyURL = companyURL;
    }

    public static String getSupportProtocol() {
        if (productSupportProtocol != null) {
            return productSupportProtocol;
        }
        return getString("SUPPORT_PROT", "");
    }

    /**
     * Reads the bundle value directly and ignores any value stored through setSupportProtocol.
     */
    public static String getNonBrandedSupportProtocol() {
        return getString("SUPPORT_PROT", "");
    }

    public static void setSupportProtocol(String supportProtocol) {
        productSupportProtocol = supportProtocol;
    }

    public static String getSupportURL() {
        if (productSupportURL != null) {
            return productSupportURL;
        }
        return getString("SUPPORT_URL", "");
    }

    public static void setSupportURL(String supportURL) {
        productSupportURL = supportURL;
    }

    /**
     * Like getNonBrandedSupportProtocol, this skips the override field and always consults the
     * bundle.
     */
    public static String getNonBrandedSupportURL() {
        return getString("SUPPORT_URL", "");
    }

    public static String getBookshelfPage() {
        return getString("BOOKSHELF_PAGE", "");
    }

    public static String getStartupLicense() {
        return getString("STARTUP_LICENSE", "");
    }

    public static String getProductSuiteName() {
        // An empty field means unset, so setProductSuiteName(null) or ("") restores the bundle
        // value.
        if(productSuiteName.length() > 0) return productSuiteName;
        return getString("PRODUCT_SUITE_NAME", "");
    }

    public static void setProductSuiteName(String suiteName) {
        productSuiteName = (suiteName == null)? "" : suiteName;
    }

    public static String getProductBrandName() {
        if(productBrandName.length() > 0) return productBrandName;
        return getString("PRODUCT_BRAND_NAME", "");
    }

    public static void setProductBrandName(String brandName) {
        productBrandName = (brandName == null)? "" : brandName;
    }

    public static void setProductShortName(String shortName) {
        productShortName = (shortName == null)? "" : shortName;
    }

    public static String getProductFullName() {
        // Brand and suite are joined by one space and either may be absent; brand "Alpha" with
        // suite "Suite" gives "Alpha Suite", suite alone gives "Suite", and neither gives "".
        String suiteName = productSuiteName != null && productSuiteName.length() > 0
                ?
                productSuiteName : getProductSuiteName();
        String brandName = productBrandName != null && productBrandName.length() > 0
                ?
                productBrandName : getProductBrandName();
        if(brandName == null) brandName = "";
        if(suiteName != null && suiteName.length() > 0){
                if(brandName.length() > 0) brandName += " ";
                brandName += suiteName;
            }
        return brandName;
    }

    public static String getProductShortName() {
        // Same empty-means-unset rule as the other name getters.
        if(productShortName.length() > 0) return productShortName;
        return getString("PRODUCT_SHORT_NAME", "");
    }

    public static String getProductDirectory() {
        // Falls back to the bundle whenever the field is empty.
        if(productDirectory.length() > 0) return productDirectory;
        return getString("PRODUCT_DIRECTORY", "");
    }

    public static String getProductSuiteImageLocation() {
        // Unlike the name getters, a stored empty string is returned as is; only null falls back
        // to the bundle.
        if(productSplashImage != null) return productSplashImage;
        return getString("PRODUCT_SUITE_SPLASH_IMAGE", "");
    }

    public static void setProductSuiteImageLocation(String splashImage) {
        productSplashImage = splashImage;
    }

    public static String getProductSuiteAppImageLocation() {
        if(productAppImage != null) return productAppImage;
        return getString("PRODUCT_SUITE_APP_IMAGE", "");
    }

    public static void setProductSuiteAppImageLocation(String appImage) {
        productAppImage = appImage;
    }

    public static String getUIDefaultsFileName() {
        // The default is null rather than "", so callers can tell that no UI defaults file is
        // configured.
        return getString("UI_DEFAULT_PROPERTIES_FILE", null);
    }

    public static String getOnlineWikiUrl() {
        return getString("ONLINE_WIKI_URL", "");
    }
}
