// Stands in for the page's script for the profile, nutrition targets and profiles, meal types and food preferences (SERVER.md §1, §2).
package standin;

final class ProfileHandlers {
    private ProfileHandlers() {
    }

    static void register() {
    }
}
