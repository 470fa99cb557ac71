package app.styles;

/*
 * Vector implementation
 */
public class Vector2 {

    /*
     * The vector values
     */
    private float posX;
    private float posY;



    /*
     * Create vector2
     */
    public Vector2() {

    }

    /**
     * Get normalised vector2 from given vector2
     */
    public static Vector2 normalized(Vector2 input) {
        float m = input.length();

        // A zero vector returns (0,0) instead of dividing by zero.
        if (m == 0) {

            return new Vector2();
        }

        float x;
        float y;

        x = input.getPosX() / m;
        y = input.getPosY() / m;

        return new Vector2(x, y);
    }

    


    /*
     * Get Angle between two vector2
     * v - First vector2
     * vec2 - Second vector2
     * Both input vectors are normalized first
     */
    public static float angleBetween(Vector2 v, Vector2 vec2) {
        v = normalized(v);
        vec2 = normalized(vec2);

        // Gives vec2's angle minus v's in radians, not wrapped, so it ranges over -2π to 2π.
        // Example: v=(1,0), vec2=(0,1) gives π/2.
        return (float) (Math.atan2(vec2.getPosY(), vec2.getPosX()) - Math.atan2(v.getPosY(), v.getPosX()));
    }


    /*
     * Get The difference between two vectors
     */
    public static Vector2 difference(final Vector2 v1, final Vector2 v2) {
        // Returns v1 - v2. Example: (5,3) minus (2,1) gives (3,2).
        return new Vector2(v1.getPosX() - v2.getPosX(), v1.getPosY() - v2.getPosY());
    }

    /*
     * Adds two vectors.
     */
    public Vector2 add(Vector2 other) {
        // Changes this vector in place and returns it for chaining.
        posX += other.getPosX();
        posY += other.getPosY();
        return this;
    }

    /*
     * Get Total length
     */
    public float length() {
        return (float) Math.sqrt(posX * posX + posY * posY);
    }

    /*
     * Copy Vector.
     */
    public Vector2(Vector2 copy) {
        posX = copy.posX;
        posY = copy.posY;
    }

    /*
     * Create new vector2
     * x - The x position.
     * y - The y position.
     */
    public Vector2(float x, float y) {
        posX = x;
        posY = y;
    }

    /**
     * Get the x position.
     */
    public float getPosX() {
        return posX;
    }

    /**
     * Get the y position.
     */
    public float getPosY() {
        return posY;
    }

    /*
     * Set Position
     */
    public Vector2 setPosition(float x, float y) {
        posX = x;
        posY = y;
        return this;
    }

    /*
     * Set Vector2 to values of given vector2
     */
    public Vector2 set(Vector2 v) {
        this.posX = v.getPosX();
        this.posY = v.getPosY();
        return this;
    }

    /*
     * Convert vector into string
     */
    @Override
    public String toString() {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format( "(%.4f, %.4f)", posX, posY);
    }
}
