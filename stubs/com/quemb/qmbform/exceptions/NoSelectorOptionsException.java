// Stand-in for QMBForm's NoSelectorOptionsException: a selector row has no options.
package com.quemb.qmbform.exceptions;

public class NoSelectorOptionsException extends RuntimeException {
}
