-- Stand-in for Oracle's PACK_UTILITIES.CREATENOTESEQUENCE (see obvatia.dal.oracle.NoteSequenceFunctions).
CREATE SCHEMA PACK_UTILITIES;
CREATE ALIAS PACK_UTILITIES.CREATENOTESEQUENCE FOR "obvatia.dal.oracle.NoteSequenceFunctions.createNoteSequence";
