/*
 * Checks three string helpers of Utilitarios by example: padding to a size, splitting on delimiter
 * characters, and replacing each occurrence.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class UtilitariosTest {

    @Test
    public void completaHastaElTamano() {
        assertEquals("007", Utilitarios.completeString("7", 3, "0", "D"));
        assertEquals("7  ", Utilitarios.completeString("7", 3, " ", "I"));
        assertEquals(" 7  ", Utilitarios.completeString(" 7", 3, " ", ""));
        assertEquals("1234", Utilitarios.completeString("1234", 3, "0", "D"));
    }

    @Test
    public void separaSinTokensVacios() {
        // Empty tokens are dropped, and each character of the delimiter string separates on its
        // own.
        assertEquals(List.of("001", "021", ":=F#0"), Utilitarios.splitString("001;;021;:=F#0;", ";"));
        assertEquals(List.of("a", "b", "c"), Utilitarios.splitString("a,b;c", ",;"));
    }

    @Test
    public void reemplazaSinVolverALeerLoReemplazado() {
        // Scanning resumes after the inserted text: aaa gives ba, and a replaced by aXa does not
        // loop; two spaces are expected to give empty text.
        assertEquals("ba", Utilitarios.replaceString("aaa", "aa", "b"));
        assertEquals("aXa", Utilitarios.replaceString("a", "a", "aXa"));
        assertEquals("", Utilitarios.replaceString("  ", " ", "x"));
    }
}
