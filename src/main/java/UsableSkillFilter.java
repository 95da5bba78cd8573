public final class UsableSkillFilter extends Filter {

    public UsableSkillFilter() {
        super();
    }

    /**
     * Passes only skills whose isUsable() is true; obj must be a Skill or the cast throws.
     */
    final boolean accept(Object obj) {
        Skill inst = (Skill) obj;
        return inst.isUsable();
    }
}
