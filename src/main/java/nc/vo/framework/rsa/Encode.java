package nc.vo.framework.rsa;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a request value so that it is safe in a form: URL-safe Base64 of its UTF-8 bytes.
 */
public class Encode {

	public String encode(String s) {
		// Keeps the '=' padding. For example, ">>>" gives "Pj4-" where plain Base64 gives "Pj4+".
		return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
