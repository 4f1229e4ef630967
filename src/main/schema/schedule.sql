-- Schema of the per-language schedule database (asset schedule_<lang>.sqlite).
-- The tables and columns are those the app's SQL reads; the rows come with the content update.
-- Build the asset: rm -f src/main/assets/schedule_0.sqlite && sqlite3 src/main/assets/schedule_0.sqlite < src/main/schema/schedule.sql
-- Dates are 'YYYY-MM-DD' and times 'HH:MM:SS' text, so DATE/TIME/DATETIME can read them.
-- tags holds the tag ids as a comma-wrapped list, e.g. ',12,34,'.

-- The asset version (DatabaseManager stamps each installed copy with it as well).
PRAGMA user_version = 55;

CREATE TABLE Artists (
    _id INTEGER PRIMARY KEY,
    title TEXT,
    subtitle TEXT,
    description TEXT,
    country TEXT,
    style TEXT,
    photo_suffix TEXT,
    photo_suffix2 TEXT,
    photo_credit TEXT,
    photo_credit2 TEXT,
    link1 TEXT,
    link2 TEXT,
    link3 TEXT,
    link4 TEXT,
    link5 TEXT,
    link6 TEXT,
    generic1 TEXT,
    generic2 TEXT,
    generic3 TEXT,
    generic4 TEXT,
    generic5 TEXT,
    generic6 TEXT,
    sort_order INTEGER,
    discoverable INTEGER,
    tags TEXT
);

CREATE TABLE Events (
    _id INTEGER PRIMARY KEY,
    title TEXT,
    subtitle TEXT,
    description TEXT,
    photo_suffix TEXT,
    photo_suffix2 TEXT,
    photo_credit TEXT,
    photo_credit2 TEXT,
    link1 TEXT,
    link2 TEXT,
    link3 TEXT,
    link4 TEXT,
    link5 TEXT,
    link6 TEXT,
    generic1 TEXT,
    generic2 TEXT,
    generic3 TEXT,
    generic4 TEXT,
    generic5 TEXT,
    generic6 TEXT,
    sort_order INTEGER,
    discoverable INTEGER,
    tags TEXT
);

CREATE TABLE Venues (
    _id INTEGER PRIMARY KEY,
    title TEXT,
    subtitle TEXT,
    description TEXT,
    photo_suffix TEXT,
    photo_suffix2 TEXT,
    photo_credit TEXT,
    photo_credit2 TEXT,
    link1 TEXT,
    link2 TEXT,
    link3 TEXT,
    link4 TEXT,
    link5 TEXT,
    link6 TEXT,
    generic1 TEXT,
    generic2 TEXT,
    generic3 TEXT,
    generic4 TEXT,
    generic5 TEXT,
    generic6 TEXT,
    gps_latitude REAL,
    gps_longitude REAL,
    pin_image TEXT,
    pin_color TEXT,
    is_rateable INTEGER,
    can_associate_shows INTEGER,
    sort_order INTEGER,
    discoverable INTEGER,
    tags TEXT
);

-- A show puts an event (object_type 0) or an artist (object_type 2) on a venue at a time;
-- ref_date is the programme day it is listed under.
CREATE TABLE Shows (
    _id INTEGER PRIMARY KEY,
    object_type INTEGER,
    object_id INTEGER,
    venue_id INTEGER,
    ref_date TEXT,
    date_start TEXT,
    time_start TEXT,
    date_end TEXT,
    time_end TEXT,
    link_ticket TEXT,
    price TEXT,
    livestream_url TEXT,
    sort_order INTEGER,
    tags TEXT
);

-- The artists that perform within a show of an event.
CREATE TABLE Performances (
    _id INTEGER PRIMARY KEY,
    show_id INTEGER,
    artist_id INTEGER,
    date_start TEXT,
    time_start TEXT,
    date_end TEXT,
    time_end TEXT
);

-- Tag associations, one row per object and tag.
CREATE TABLE ArtistsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE EventsTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE VenuesTags (object_id INTEGER, tag_id INTEGER);
CREATE TABLE ShowsTags (object_id INTEGER, tag_id INTEGER);

-- The tags, per object type (0 event, 1 show, 2 artist, 4 venue): tag_id is the id the objects
-- refer to, title its name in this language, color 'RRGGBB' or NULL, value its place in the
-- filter list, enabled 1 when shown.
CREATE TABLE Tags (
    _id INTEGER PRIMARY KEY,
    tag_id INTEGER,
    type INTEGER,
    title TEXT,
    color TEXT,
    value INTEGER,
    enabled INTEGER
);

-- Texts and config values of the app by numeric id.
CREATE TABLE TEXTS (
    foreign_id INTEGER PRIMARY KEY,
    value TEXT
);

-- Each show with the title, photo and links of the event or artist it shows.
CREATE VIEW ShowsExtended AS
SELECT Shows._id,
       Shows.object_type,
       Shows.object_id,
       Shows.venue_id,
       Shows.ref_date,
       Shows.date_start,
       Shows.time_start,
       Shows.date_end,
       Shows.time_end,
       Shows.link_ticket,
       Shows.price,
       Shows.livestream_url,
       Shows.sort_order,
       Shows.tags,
       CASE WHEN Shows.object_type = 2 THEN Artists.title ELSE Events.title END AS object_title,
       CASE WHEN Shows.object_type = 2 THEN Artists.subtitle ELSE Events.subtitle END AS object_subtitle,
       CASE WHEN Shows.object_type = 2 THEN Artists.photo_suffix ELSE Events.photo_suffix END AS object_photo_suffix,
       CASE WHEN Shows.object_type = 2 THEN Artists.link1 ELSE Events.link1 END AS object_link1,
       CASE WHEN Shows.object_type = 2 THEN Artists.link2 ELSE Events.link2 END AS object_link2,
       CASE WHEN Shows.object_type = 2 THEN Artists.link3 ELSE Events.link3 END AS object_link3,
       CASE WHEN Shows.object_type = 2 THEN Artists.link4 ELSE Events.link4 END AS object_link4,
       CASE WHEN Shows.object_type = 2 THEN Artists.link5 ELSE Events.link5 END AS object_link5,
       CASE WHEN Shows.object_type = 2 THEN Artists.link6 ELSE Events.link6 END AS object_link6,
       CASE WHEN Shows.object_type = 2 THEN Artists.discoverable ELSE Events.discoverable END AS object_discoverable
FROM Shows
LEFT JOIN Events ON Shows.object_type = 0 AND Events._id = Shows.object_id
LEFT JOIN Artists ON Shows.object_type = 2 AND Artists._id = Shows.object_id;
