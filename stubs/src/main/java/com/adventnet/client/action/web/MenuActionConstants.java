/* Stands in for the host's web-client framework: menu constants (none used here). */
package com.adventnet.client.action.web;

public interface MenuActionConstants {
}
