package api;

/**
 * Adds nothing to ApiClient; only the inherited members are available.
 */
public class LegacyCommunityApi extends ApiClient{
}
