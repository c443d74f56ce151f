package effects.vfx.particle.data;

/** A particle effect for the renderer, as its particle.json gives it; EMPTY draws nothing. */
public class ParticleConfig {

    /**
     * A single shared instance with null and zero fields. Changing it affects every place that
     * uses it.
     */
    public static final ParticleConfig EMPTY = new ParticleConfig();

    public String title;
    public String color;
    public int count;
    public float size;
}
