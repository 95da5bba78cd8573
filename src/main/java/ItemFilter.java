public final class ItemFilter extends BaseComponent {

    public ItemFilter() {
        super();
    }

    /**
     * Passes only units whose isUsable() is true; obj must be a Unit or the cast throws.
     */
    final boolean accept(Object obj) {
        Unit inst = (Unit) obj;
        return inst.isUsable();
    }
}
