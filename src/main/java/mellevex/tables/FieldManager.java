package mellevex.tables;

/**
 * The type of the field managers, which know the fields a page shows.
 */
public abstract class FieldManager {
}
