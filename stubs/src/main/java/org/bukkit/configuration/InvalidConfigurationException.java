// Stand-in for Paper's API (org.bukkit.configuration.InvalidConfigurationException): thrown for unreadable configuration text.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException() { }
    public InvalidConfigurationException(String message) { super(message); }
    public InvalidConfigurationException(Throwable cause) { super(cause); }
    public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
