package rs.tellera.dsadocuments.models;

/**
 * Filled by Gson; nothing in the app reads its values yet.
 */
public class Product {
}
