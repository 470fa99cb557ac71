package app.styles;

import android.view.MotionEvent;

/*
 * Tracks all touch points (mainly for position)
 */
public class PointerTracker {
    /**
     * Slots are indexed by pointer id, and a null start point means that id is not down. Ids at or
     * above the limit are ignored.
     */
    private final Vector2[] startPoints;
    private final Vector2[] currentPoints;
    private final int pointerLimit;

    /*
     * Get difference between two points (p2 - p1)
     * p1 - First position
     * p2 - Second position
     */
    private static Vector2 subtractPoints(Vector2 p1, Vector2 p2) {
        if (p1 != null && p2 != null) {
            return Vector2.difference(p2, p1);
        }
        else {
            throw new RuntimeException("can't do this on nulls");
        }
    }

    public PointerTracker(int numPointers) {

        pointerLimit = numPointers;


        startPoints = new Vector2[numPointers ];
        currentPoints = new Vector2[numPointers ];
    }

    /*
     * Get total active pointers
     */
    public int activePointerCount() {
        int count = 0;
        for (Vector2 sp : startPoints) {
            if (sp != null) {
                count++;
            }
        }

        return count;
    }

    
    /*
     * Get Delta pointer origin
     */
    public Vector2 pointerDeltaOrigin(final int from, final int to) {
        // Falls back to start points when either pointer has no previous position yet. The result
        // then equals pointerDeltaRaw.
        Vector2 p1 = currentPoints[from];
        Vector2 p2 = currentPoints[to];

        if (p1 == null || p2 == null) {
            p1 = startPoints[from];
            p2 = startPoints[to];
        }

        
        // Result is the position of "to" minus that of "from". It throws if either pointer is not
        // down.
        return subtractPoints(p1, p2);
    }

    
    /*
    * Get Delta pointer raw
    */
    public Vector2 pointerDeltaRaw(final int from, final int to) {
        return subtractPoints(startPoints[from], startPoints[to]);
    }

    
    /*
    * Is Pointer Down
    */
    public boolean isPointerDown(final int pointer) {
        return pointer < pointerLimit && startPoints[pointer] != null;
    }

    
    /*
    * Get Current Pointer Position
    */
    public Vector2 getPointerPosition(final int index) {
        if (isPointerDown(index)) {
            Vector2 p1 = currentPoints[index];
            if (p1 == null) {
                p1 = startPoints[index];
            }

            // Start holds the latest accepted position and current the one before it, so this is
            // the last step. Example: (100,100) then (110,105) gives (10,5).
            return Vector2.difference(startPoints[index], p1);
        }
        else {
            return new Vector2();
        }
    }

    
    /*
    * Handle Motion Event.
    */
    public void handleMotionEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture lifts every pointer.
            java.util.Arrays.fill(startPoints, null);
            java.util.Arrays.fill(currentPoints, null);
        }
        else if (actionCode == MotionEvent.ACTION_POINTER_UP || actionCode == MotionEvent.ACTION_UP) {
            // The bits above the action code hold the index of the lifted pointer.
            int index = action >> 8;
            if (index < pointerLimit) {
                startPoints[index] = null;
                currentPoints[index] = null;
            }
        }
        else {
            for (int i = 0; i < pointerLimit; i++) {
                
                if (i < motionEvent.getPointerCount()) {
                    int pid = motionEvent.getPointerId(i);
                    Vector2 newPosition = new Vector2(motionEvent.getX(i), motionEvent.getY(i));

                    if (pid < pointerLimit) {

                        if (startPoints[pid] == null) {
                            startPoints[pid] = newPosition;
                        }
                        else {
                            if (currentPoints[pid] != null) {
                                // Current takes the previous accepted position before start is
                                // updated below.
                                currentPoints[pid].set(startPoints[pid]);
                            }
                            else {
                                // On the first move, current begins equal to the new position, so
                                // the first step reads as zero.
                                currentPoints[pid] = new Vector2(newPosition);
                            }

                            Vector2 delta = Vector2.difference(startPoints[pid], newPosition);
                            
                            // Steps of 64 px or more read as zero: current takes the new
                            // position too. Start always follows, so the next move is measured
                            // from here. Example: from (0,0), a move to (30,40) has length 50 and
                            // counts, while (60,80) has length 100 and does not.
                            float minLength = 64f;
                            if (delta.length() >= minLength) {
                                currentPoints[pid].set(newPosition);
                            }
                            startPoints[pid].set(newPosition);
                        }
                    }
                }
                else {
                    // Slots beyond this event's pointer count are cleared, so they count as up.
                    startPoints[i] = null;
                    currentPoints[i] = null;
                }
            }
        }
    }
}
