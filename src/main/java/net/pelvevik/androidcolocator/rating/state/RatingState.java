package net.pelvevik.androidcolocator.rating.state;

/**
 * What a rating can show: an average, too few votes to show one, or no vote at all.
 */
public enum RatingState {
    RATING,
    NOT_ENOUGH_RATING,
    NO_RATING
}
