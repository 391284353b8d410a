package nc.ui.pub.style;

/**
 * Stand-in for the server's DefaultStyle, which the code sync server delivers: callNC and callNCByIft create it first.
 */
public class DefaultStyle {
}
