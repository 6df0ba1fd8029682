package sapphire.reports;

/**
 * The service desk's search profiles. The ticket list only creates one; the asset list's profiles
 * are read and stored by assetSearchProfiles.
 */
public class SD_SearchProfiles {
}
