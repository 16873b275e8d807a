// Stands in for the page's script for the planner's days beyond login: filling and replacing days, meals and their foods, alternatives, saved plans, week regeneration (SERVER.md §1).
package standin;

final class PlannerHandlers {
    private PlannerHandlers() {
    }

    static void register() {
    }
}
