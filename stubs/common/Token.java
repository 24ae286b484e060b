// Stand-in for the analytics library's Token, the value DurationFormatter's constructor holds.
package common;

public class Token {
}
