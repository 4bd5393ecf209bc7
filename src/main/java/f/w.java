package f;

/**
 * The HTTP client. The platform layer names its logger after this class.
 */
public class w {
}
