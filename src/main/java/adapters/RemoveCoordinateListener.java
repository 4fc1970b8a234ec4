package adapters;

/**
 * Called by LocationAdapter when the user removes a boundary point; pos is the row's index in the
 * list the adapter shows.
 */
public interface RemoveCoordinateListener {
    void removeCoordinate(int pos);
}
