// Stands in for the page's script for food details, ratings, favourites, photos, custom foods and recipes, reports (SERVER.md §1).
package standin;

final class FoodHandlers {
    private FoodHandlers() {
    }

    static void register() {
    }
}
