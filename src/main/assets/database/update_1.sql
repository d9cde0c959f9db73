CREATE TABLE audio (
    _id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    url TEXT NOT NULL,
    downloaded INTEGER NOT NULL DEFAULT 0,
    duration INTEGER NOT NULL DEFAULT 0,
    isNew INTEGER NOT NULL DEFAULT 0
);
INSERT INTO audio (_id, name, url, duration, isNew) VALUES (1, 'Adam', 'http://api.stories-host.example/files/1.mp3', 1018, 0);
INSERT INTO audio (_id, name, url, duration, isNew) VALUES (2, 'Nuh', 'http://api.stories-host.example/files/2.mp3', 2037, 0);
INSERT INTO audio (_id, name, url, duration, isNew) VALUES (3, 'Ibrahim', 'http://api.stories-host.example/files/3.mp3', 3056, 1);
INSERT INTO audio (_id, name, url, duration, isNew) VALUES (4, 'Yusuf', 'http://api.stories-host.example/files/4.mp3', 4075, 1);
